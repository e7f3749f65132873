/*
 * Resume state for a suspending execute call: invokeSuspend saves the resumed value, sets the sign
 * bit of label and re-enters owner.execute with this object.
 */
package unnamed;

public final class SuspendFlowState extends ContinuationBase {
    public final FlowOwner owner;
    public FlowFrame frame;
    public Object result;
    public int label;

    public SuspendFlowState(FlowOwner flowOwner, ContinuationBase continuation) {
        super(continuation);
        this.owner = flowOwner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.execute(null, this);
    }
}
