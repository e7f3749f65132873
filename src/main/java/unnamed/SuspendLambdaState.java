package unnamed;

import java.util.List;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

/**
 * Continuation frame for ListProducer.produce; its fields hold locals across suspension points.
 */
public final class SuspendLambdaState extends ContinuationBase {
    public final ListProducer owner;
    public Object result;
    public int label;
    public CoroutineSingletons state;
    public List items;

    public SuspendLambdaState(ListProducer owner, ContinuationBase continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit marks this call as a resumption, so produce continues from the
        // saved label.
        this.label |= Integer.MIN_VALUE;
        return this.owner.produce(null, this);
    }
}
