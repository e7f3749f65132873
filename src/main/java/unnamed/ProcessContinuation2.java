package unnamed;

/**
 * Continuation frame for MenuViews.process. The fields keep its locals across suspension points.
 */
public final class ProcessContinuation2 extends ContinuationBase {
    public Object savedInput;
    public SuspendState firstStage;
    public SuspendState secondStage;
    public ActiveJob lastItem;
    public StageData currentItem;
    public int resumeState;
    public final MenuViews owner;

    public ProcessContinuation2(MenuViews menuViews, ContinuationBase continuationBase) {
        super(continuationBase);
        this.owner = menuViews;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.savedInput = obj;
        // Sets the sign bit of resumeState before re-entering process. The state machine then
        // treats the call as resuming this frame, not a fresh call.
        this.resumeState |= Integer.MIN_VALUE;
        return MenuViews.process(this.owner, null, this);
    }
}
