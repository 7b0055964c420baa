// Stand-in for Firebase Analytics: logs each event with its parameters, the user id and the user
// properties it keeps. The Context it is given is kept for the other Firebase stand-ins.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics sInstance;

    private final Map<String, String> mUserProperties = new HashMap<>();
    private String mUserId;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        FirebaseApp.remember(context);
        if (sInstance == null) sInstance = new FirebaseAnalytics();
        return sInstance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        // Only logged; Firebase Analytics sends events to its servers.
        Log.i(TAG, "logEvent " + name + " " + params + " (user " + mUserId + ", properties " + mUserProperties + ")");
    }

    public synchronized void setUserProperty(String name, String value) {
        Log.i(TAG, "setUserProperty " + name + " = " + value);
        // A null value is kept as null here; in Firebase Analytics it clears the property.
        mUserProperties.put(name, value);
    }

    public synchronized void setUserId(String id) {
        Log.i(TAG, "setUserId " + id);
        mUserId = id;
    }
}
