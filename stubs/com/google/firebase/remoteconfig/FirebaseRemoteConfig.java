// Stand-in for Firebase Remote Config (not served): in-memory values over defaults; a fetch brings nothing new.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Map<String, Object> values = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return new Task<>(null, true);
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        values.putAll(defaults);
        return new Task<>(null, true);
    }

    /** Nothing new is fetched: the result is false (no new values activated). */
    public Task<Boolean> fetchAndActivate() {
        return new Task<>(false, true);
    }

    public long getLong(String key) {
        Object value = values.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(values.get(key));
    }
}
