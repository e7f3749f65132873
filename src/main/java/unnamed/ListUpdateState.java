package unnamed;

import java.util.ArrayList;
import java.util.Collections;

import kotlin.coroutines.Continuation;

/** The frame of ChainedFlowCollector.updateAll; its fields keep the update's locals across submit. */
public final class ListUpdateState extends ContinuationBase {
    public final ChainedFlowCollector owner;
    public ArrayList keys;
    public String selectionKey;
    public boolean changed;
    public Object result;
    public int label;

    public ListUpdateState(ChainedFlowCollector owner, Continuation<Object> completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks a resumed call; the list is read only on the first call.
        this.label |= Integer.MIN_VALUE;
        return this.owner.updateAll(Collections.emptyList(), this);
    }
}
