package unnamed

// Kotlin's runtime types under the names the app's Kotlin files use.

typealias CoroutineContinuation = kotlin.coroutines.Continuation<Any?>

typealias Lambda2 = Function2<Any?, Any?, Any?>

typealias AnyFlow = kotlinx.coroutines.flow.Flow<Any?>

typealias AnyFlowCollector = kotlinx.coroutines.flow.FlowCollector<Any?>
