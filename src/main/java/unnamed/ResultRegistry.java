package unnamed;

import android.os.Bundle;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The activity results registered by key (androidx ActivityResultRegistry's state): the callbacks
 * of started owners, results parsed while no callback was there, and raw pending results.
 */
public class ResultRegistry {
    public final Map<String, RequestPair> callbacks = new HashMap<>();
    public final LinkedHashMap<String, Object> parsedResults = new LinkedHashMap<>();
    public final Bundle pendingResults = new Bundle();

    public void unregister(String key) {
        callbacks.remove(key);
        parsedResults.remove(key);
        pendingResults.remove(key);
    }
}
