// Stand-in for Firebase Remote Config: there is no server, so a fetch brings no parameters;
// fetchAndActivate succeeds and tells whether the active parameters changed (they never do:
// false), and getString gives "" for a key that has no active value.
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    private static FirebaseRemoteConfig sInstance;

    private Map<String, String> mActive = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) sInstance = new FirebaseRemoteConfig();
        return sInstance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        Log.i(TAG, "setConfigSettingsAsync minimumFetchIntervalInSeconds=" + settings.minimumFetchIntervalInSeconds);
        // The interval is only logged; Remote Config uses it to throttle fetches.
        return Tasks.forResult(null);
    }

    public synchronized Task<Boolean> fetchAndActivate() {
        Map<String, String> fetched = new HashMap<>();
        boolean activated = !fetched.equals(mActive);
        mActive = fetched;
        Log.i(TAG, "fetchAndActivate: " + fetched.size() + " parameters, activated " + activated);
        return Tasks.forResult(activated);
    }

    public synchronized String getString(String key) {
        String value = mActive.get(key);
        Log.i(TAG, "getString " + key + " -> \"" + (value == null ? "" : value) + "\"");
        return value == null ? "" : value;
    }
}
