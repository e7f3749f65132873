/*
 * Continuation for MapCollector.collect that keeps the map, its iterator, a time and a count
 * between suspensions. invokeSuspend stores the resumed value, flags label and calls collect(0L,
 * this, null).
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

public final class MapCollectContinuation extends ContinuationBase {

    public Map map;
    public Iterator iterator;
    public long time;
    public int count;
    public final MapCollector owner;
    public Object result;
    public int label;

    public MapCollectContinuation(final MapCollector owner, final ContinuationBase parent) {
        super(parent);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        final MapCollector owner = this.owner;
        return owner.collect(0L, this, null);
    }
}
