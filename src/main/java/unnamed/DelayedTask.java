package unnamed;

import kotlinx.coroutines.EventLoopImplBase;

/** kotlinx's EventLoopImplBase.DelayedTask: a Runnable due at a time, for an event loop's queue. */
public abstract class DelayedTask extends EventLoopImplBase.DelayedTask {
    public DelayedTask(long time) {
        super(time);
    }
}
