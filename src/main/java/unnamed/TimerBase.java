package unnamed;

import okio.Timeout;

/** An okio Timeout with setters that return it, and a reset. */
public abstract class TimerBase extends Timeout {
    public abstract void reset();

    public abstract TimerBase setDelay(long delayMs);

    public abstract TimerBase setTimeout(long timeoutMs);
}
