/*
 * A Consumer that settles a Controller's oldest launched request when a result arrives. Every mode
 * polls the first entry of launchedRequests and, if one was waiting, calls store.notifyResult.
 * Mode 0 first reads the result as a Map of names to Boolean flags.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Map;
import java.util.function.Consumer;

public final class SelectionCallback implements Consumer<Object> {
    public final int mode;
    public final Controller source;

    public SelectionCallback(Controller controller, int i) {
        this.mode = i;
        this.source = controller;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        int i = this.mode;
        Controller controller = this.source;
        switch (i) {
            case 0:
                // Mode 0 requires a Map whose keys are Strings and whose values are Booleans;
                // anything else throws ClassCastException here or in the loop.
                Map map = (Map) obj;
                String[] strArr = (String[]) map.keySet().toArray(new String[0]);
                ArrayList arrayList = new ArrayList(map.values());
                int[] iArr = new int[arrayList.size()];
                for (int i2 = 0; i2 < arrayList.size(); i2++) {
                    // Maps each flag to 0 for true and −1 for false, in the map's iteration order.
                    iArr[i2] = ((Boolean) arrayList.get(i2)).booleanValue() ? 0 : -1;
                }
                // An empty queue gives null from pollFirst, so a result with no launched request
                // notifies nothing.
                if (controller.launchedRequests.pollFirst() != null) {
                    controller.store.notifyResult();
                    return;
                }
                return;
            case 1:
                if (controller.launchedRequests.pollFirst() != null) {
                    controller.store.notifyResult();
                    return;
                }
                return;
            default:
                if (controller.launchedRequests.pollFirst() != null) {
                    controller.store.notifyResult();
                    return;
                }
                return;
        }
    }
}
