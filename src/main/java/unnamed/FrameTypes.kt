package unnamed

// Types the suspend-function frames (SuspendFunctionContinuation, LoadContinuation) keep their locals in;
// their owners' code fills them.

/** A value shared between a suspend function and its lambdas (kotlin's Ref.ObjectRef). */
class ValueHolder {
    @JvmField
    var value: Any? = null
}

/** A flag shared between a suspend function and its lambdas (kotlin's Ref.BooleanRef). */
class FlagHolder {
    @JvmField
    var value: Boolean = false
}

interface ObserverCallback

interface LoadContext

interface RequestSource

/** Thrown by LoadOwner.load; it passes through LoadContinuation to the resumer. */
class LoadException(message: String?) : RuntimeException(message)
