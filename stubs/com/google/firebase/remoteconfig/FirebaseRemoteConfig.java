// Stand-in for Firebase Remote Config (not served): a fetch brings nothing, so every key keeps its static default.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private FirebaseRemoteConfigSettings settings;

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return new Task<>(null, true);
    }

    /** Nothing new is fetched: the result is false (no new values activated). */
    public Task<Boolean> fetchAndActivate() {
        return new Task<>(false, true);
    }

    public long getLong(String key) {
        return 0L;
    }

    public boolean getBoolean(String key) {
        return false;
    }
}
