/*
 * Ties one result-callback registration in a registry to a lifecycle. On start it registers the
 * callback under its key and delivers any result kept for that key. On stop it drops the callback,
 * and on destroy it unregisters the key.
 */
package unnamed;

import android.os.Parcelable;

import androidx.activity.result.ActivityResult;
import androidx.core.os.BundleCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LifecycleBinder implements LifecycleEventObserver {
    public final ResultRegistry registry;
    public final String key;
    public final ResultCallback callback;
    public final ViewModelHolder owner;

    public LifecycleBinder(ResultRegistry registry, String key, ResultCallback callback, ViewModelHolder owner) {
        this.registry = registry;
        this.key = key;
        this.callback = callback;
        this.owner = owner;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        Lifecycle.Event startEvent = Lifecycle.Event.ON_START;
        ResultRegistry registry = this.registry;
        String key = this.key;
        if (startEvent == event) {
            Map components = registry.callbacks;
            ResultCallback callback = this.callback;
            ViewModelHolder owner = this.owner;
            // Stored before any delivery, replacing an earlier pair under the same key.
            components.put(key, new RequestPair(callback, owner));
            LinkedHashMap unconsumedResults = registry.parsedResults;
            if (unconsumedResults.containsKey(key)) {
                Object result = unconsumedResults.get(key);
                // Removed before the callback runs, so each stored result is handed over only
                // once.
                unconsumedResults.remove(key);
                callback.onResult(result);
            }
            // Raw results kept in the bundle are checked too, so one start can deliver both a
            // stored parsed result and a raw one. The owner parses the raw one from its data and
            // result code.
            ActivityResult activityResult = (ActivityResult) BundleCompat.getParcelable(registry.pendingResults, key, Parcelable.class);
            if (activityResult != null) {
                registry.pendingResults.remove(key);
                callback.onResult(owner.parseResult(activityResult.getData(), activityResult.getResultCode()));
                return;
            }
            return;
        }
        if (Lifecycle.Event.ON_STOP == event) {
            // Only the callback entry goes; the key stays registered until ON_DESTROY.
            registry.callbacks.remove(key);
        } else if (Lifecycle.Event.ON_DESTROY == event) {
            registry.unregister(key);
        }
    }
}
