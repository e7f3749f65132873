package unnamed;

import kotlin.coroutines.Continuation;

/** The frame of ChainedFlowCollector.emit for the mapped query flow (type 2); downstream waits out the query. */
public final class MappedEmitState extends ContinuationBase {
    public final ChainedFlowCollector owner;
    public CompiledCollector downstream;
    public Object result;
    public int label;

    public MappedEmitState(ChainedFlowCollector owner, Continuation<Object> completion) {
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
