package unnamed;

import kotlin.coroutines.Continuation;

/**
 * The owner of ListContinuation's suspend function read, in compiled form (the frame is the
 * continuation).
 */
public interface DataSource {
    Object read(long position, Continuation<Object> completion, Object extra);

    /** The suspend function load whose frame is DataSourceLoadContinuation. */
    Object load(long position, Continuation<Object> completion);
}
