package unnamed;

import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.Job;

/**
 * Continuation frame for MenuViews.process. The fields keep its locals across suspension points.
 */
public final class ProcessContinuation2 extends ContinuationBase {
    public Object savedInput;
    public CoroutineSingletons firstStage;
    public CoroutineSingletons secondStage;
    public Job lastItem;
    public StageData currentItem;
    public int resumeState;
    // MenuViews names the menu panel's view binding elsewhere; this owner is a MenuProcessor.
    public final MenuProcessor owner;

    public ProcessContinuation2(MenuProcessor menuViews, ContinuationBase continuationBase) {
        super(continuationBase);
        this.owner = menuViews;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.savedInput = obj;
        // Sets the sign bit of resumeState before re-entering process. The state machine then
        // treats the call as resuming this frame, not a fresh call.
        this.resumeState |= Integer.MIN_VALUE;
        return MenuProcessor.process(this.owner, null, this);
    }
}
