/*
 * Runs deferred layout work for a panel and drops it when stale. Each instance records the owner's
 * counter when created, and run compares it with the owner's current counter, so anything posted
 * before a refresh is skipped. When still current, the binding's root goes to
 * EntryTransitions.schedule with the stored request.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;

import java.util.WeakHashMap;

/**
 * Posted work that schedules a layout request on a binding's root view. type selects the owner and
 * binding kind: 0, 1 and 2 are named cases, and any other value uses AccountPanel.
 */
public final class DeferredViewUpdate implements Runnable {
    /**
     * Picks which owner and binding types run casts to; a mismatched pair throws
     * ClassCastException.
     */
    public final int type;
    /**
     * The owner's counter value captured at creation.
     */
    public final int generation;
    public final Object owner;
    public final ViewRef binding;
    public final PostLayoutRequest request;

    /**
     * The view argument is not stored; only owner, binding, request, counter and type are kept.
     */
    public DeferredViewUpdate(final View view, final int generation, final Object owner, final ViewRef binding, final PostLayoutRequest request, int type) {
        this.type = type;
        this.generation = generation;
        this.owner = owner;
        this.binding = binding;
        this.request = request;
    }

    @Override
    public final void run() {
        int type = this.type;
        int generation = this.generation;
        final PostLayoutRequest postLayoutRequest = this.request;
        final ViewRef viewRef = this.binding;
        final Object obj = this.owner;
        switch (type) {
            case 0:
                // A counter that moved on since creation means a newer update exists, so this one
                // returns without scheduling anything.
                if (generation != ((FundPanel) obj).generation) {
                    return;
                }
                WeakHashMap weakHashMap = EntryTransitions.pendingViews;
                LinearLayout linearLayout = ((FundPanelBinding) viewRef).root;
                EntryTransitions.schedule(linearLayout, postLayoutRequest);
                break;
            case 1:
                if (generation != ((SettingsPanel) obj).refreshCount) {
                    return;
                }
                WeakHashMap weakHashMap2 = EntryTransitions.pendingViews;
                LinearLayout linearLayout2 = ((HeaderBinding) viewRef).root;
                EntryTransitions.schedule(linearLayout2, postLayoutRequest);
                break;
            case 2:
                if (generation != ((ListBinding) obj).generation) {
                    return;
                }
                WeakHashMap weakHashMap3 = EntryTransitions.pendingViews;
                LinearLayout linearLayout3 = ((CompactPanelViews) viewRef).root;
                EntryTransitions.schedule(linearLayout3, postLayoutRequest);
                break;
            default:
                if (generation != ((AccountPanel) obj).generation) {
                    return;
                }
                WeakHashMap weakHashMap4 = EntryTransitions.pendingViews;
                LinearLayout linearLayout4 = ((FundPanelBinding) viewRef).root;
                EntryTransitions.schedule(linearLayout4, postLayoutRequest);
                break;
        }
    }
}
