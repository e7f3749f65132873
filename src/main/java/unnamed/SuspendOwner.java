package unnamed;

import kotlin.coroutines.Continuation;

/**
 * The owner of ContinueWithContinuation's suspend function continueWith, in compiled form.
 */
public interface SuspendOwner {
    Object continueWith(Continuation<Object> completion);
}
