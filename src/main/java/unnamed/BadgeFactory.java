package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

/** kotlinx's launch as compiled callers call it. */
public final class BadgeFactory {
    private BadgeFactory() {
    }

    /** launch(scope, context, block) with the default start; a null context is the empty one. */
    @SuppressWarnings("unchecked")
    public static Job launch(CoroutineScope scope, CoroutineContext context, Function2 block, int mask) {
        return BuildersKt.launch(scope, context == null ? EmptyCoroutineContext.INSTANCE : context, CoroutineStart.DEFAULT, block);
    }

    /** kotlin's compareBy(first, second): by the first selector's value, then the second's. */
    public static java.util.Comparator k(Observer first, Observer second) {
        return (a, b) -> {
            int order = kotlin.comparisons.ComparisonsKt.compareValues((Comparable) first.dispatch(a), (Comparable) first.dispatch(b));
            return order != 0 ? order : kotlin.comparisons.ComparisonsKt.compareValues((Comparable) second.dispatch(a), (Comparable) second.dispatch(b));
        };
    }
}
