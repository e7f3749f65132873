package unnamed;

import kotlin.coroutines.Continuation;

/** The frame of ChainedFlowCollector.emit for distinctUntilChanged (type 0). */
public final class DistinctEmitState extends ContinuationBase {
    public final ChainedFlowCollector owner;
    public Object result;
    public int label;

    public DistinctEmitState(ChainedFlowCollector owner, Continuation<Object> completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks a resumed call; the value is not read again.
        this.label |= Integer.MIN_VALUE;
        return this.owner.emit(null, this);
    }
}
