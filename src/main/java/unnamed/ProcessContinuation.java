/*
 * Continuation that keeps a list, a ChannelAdapter and a flag across suspensions. invokeSuspend
 * records the resumed value, flags label and re-enters the static ItemProcessor.process with this
 * object.
 */
package unnamed;

import java.util.List;

public final class ProcessContinuation extends ContinuationBase {
    public List items;
    public ChannelAdapter job;
    public boolean flag;
    public final ItemProcessor owner;
    public Object result;
    public int label;

    public ProcessContinuation(final ItemProcessor owner, final ContinuationBase parent) {
        super(parent);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return ItemProcessor.process(this.owner, null, null, false, this);
    }
}
