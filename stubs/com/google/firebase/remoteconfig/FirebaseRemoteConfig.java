// Stand-in for Firebase Remote Config (not served here): no server, no FirebaseApp needed. It
// holds the in-app defaults given by setDefaultsAsync(Map) and answers every get from them
// (false / "" / 0 when a key is absent). fetchAndActivate fetches nothing and returns a completed
// Task (false: no new values activated).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private volatile Map<String, Object> defaults = Collections.emptyMap();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces the defaults with a copy of the given map.
     */
    public Task<Void> setDefaultsAsync(Map<String, Object> defaultsMap) {
        defaults = new HashMap<>(defaultsMap);
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    /**
     * A Boolean default as is; any other value is true when its text is "true" (any case) or "1".
     */
    public boolean getBoolean(String key) {
        Object value = defaults.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value == null) {
            return false;
        }
        String text = value.toString().trim();
        // The SDK also reads t, yes, y and on (any case) as true; here only "true" and "1" do.
        return text.equalsIgnoreCase("true") || text.equals("1");
    }

    public String getString(String key) {
        Object value = defaults.get(key);
        return value == null ? "" : value.toString();
    }

    /**
     * A Number default as is; any other value parsed from its text, 0 when it is not a number.
     */
    public double getDouble(String key) {
        Object value = defaults.get(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return value == null ? 0 : Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
