package unnamed;

import android.content.Context;

import com.example.teamplayer.R;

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

    /** The same launch under the name the EPG panel calls. */
    public static Job launchJob(CoroutineScope scope, CoroutineContext context, Function2 block, int mask) {
        return launch(scope, context, block, mask);
    }

    /** A playback status badge's text and colour: live red, time-shift amber, archive accent, paused grey. */
    public static BadgeStyle create(Context context, BadgeInfo badge) {
        return switch (badge) {
            case LIVE -> new BadgeStyle(context.getString(R.string.epg_badge_live), 0xFFEF4444);
            case TIMESHIFT -> new BadgeStyle(context.getString(R.string.epg_badge_timeshift), 0xFFF59E0B);
            case TIMESHIFT_PAUSED -> new BadgeStyle(context.getString(R.string.epg_badge_timeshift_paused), 0xFFF59E0B);
            case ARCHIVE -> new BadgeStyle(context.getString(R.string.epg_badge_archive), 0xFF5090FF);
            case ARCHIVE_PAUSED -> new BadgeStyle(context.getString(R.string.epg_badge_archive_paused), 0xFF5090FF);
            case PAUSED -> new BadgeStyle(context.getString(R.string.epg_badge_paused), 0xFF8890A4);
        };
    }

    /** kotlin's compareBy(first, second): by the first selector's value, then the second's. */
    public static java.util.Comparator compareByObservers(Observer first, Observer second) {
        return (a, b) -> {
            int order = kotlin.comparisons.ComparisonsKt.compareValues((Comparable) first.dispatch(a), (Comparable) first.dispatch(b));
            return order != 0 ? order : kotlin.comparisons.ComparisonsKt.compareValues((Comparable) second.dispatch(a), (Comparable) second.dispatch(b));
        };
    }
}
