package unnamed;

import kotlin.coroutines.Continuation;

/** The frame of ChainedFlowCollector.emit for dropWhile (type 1); value and collector wait out the predicate. */
public final class DropWhileEmitState extends ContinuationBase {
    public final ChainedFlowCollector owner;
    public Object value;
    public ChainedFlowCollector collector;
    public Object result;
    public int label;

    public DropWhileEmitState(ChainedFlowCollector owner, Continuation<Object> completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks a resumed call; the value is read back from the frame.
        this.label |= Integer.MIN_VALUE;
        return this.owner.emit(null, this);
    }
}
