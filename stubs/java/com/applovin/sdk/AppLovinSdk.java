// Stand-in for the AppLovin SDK: one SDK instance; initialisation succeeds on the main looper,
// the mediation debugger is only logged.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {
    static final String TAG = "AppLovin";

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration config);
    }

    private static AppLovinSdk sInstance;
    private final AppLovinSdkSettings mSettings;

    private AppLovinSdk(AppLovinSdkSettings settings) {
        mSettings = settings;
    }

    public static synchronized AppLovinSdk getInstance(AppLovinSdkSettings settings, Context context) {
        Log.i(TAG, "getInstance verboseLogging=" + settings.mVerboseLogging);
        sInstance = new AppLovinSdk(settings);
        return sInstance;
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (sInstance == null) sInstance = new AppLovinSdk(new AppLovinSdkSettings(context));
        return sInstance;
    }

    public void setMediationProvider(String provider) {
        Log.i(TAG, "setMediationProvider " + provider);
    }

    /**
     * Initialisation always succeeds here with an empty configuration, and the real SDK fetches
     * its configuration from its servers first.
     */
    public void initializeSdk(SdkInitializationListener listener) {
        Log.i(TAG, "initializeSdk");
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }

    /**
     * This only logs, while the real SDK opens its mediation debugger screen.
     */
    public void showMediationDebugger() {
        Log.i(TAG, "showMediationDebugger verboseLogging=" + mSettings.mVerboseLogging);
    }
}
