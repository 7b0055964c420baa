// Stand-in for the Adjust SDK: no attribution server here, so no attribution and no adid ever arrive; tracking is logged.
package com.adjust.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the config, flags and session parameters in static fields. track drops any call made
 * before onCreate or after gdprForgetMe and otherwise only logs, where the SDK queues and sends.
 */
public class Adjust {
    static final String TAG = "Adjust";

    private static AdjustConfig sConfig;
    private static boolean sResumed;
    private static boolean sForgotten;
    private static final Map<String, String> sSessionParameters = new HashMap<>();

    public static void onCreate(AdjustConfig config) {
        sConfig = config;
        Log.i(TAG, "onCreate " + config);
    }

    public static void onResume() {
        sResumed = true;
        Log.i(TAG, "onResume");
    }

    public static void onPause() {
        sResumed = false;
        Log.i(TAG, "onPause");
    }

    // The adid and the attribution come from the server only, which this stand-in has not.
    public static String getAdid() {
        Log.i(TAG, "getAdid: none");
        return null;
    }

    public static AdjustAttribution getAttribution() {
        Log.i(TAG, "getAttribution: none");
        return null;
    }

    // There is no Google advertising id here: the listener hears null on the main thread.
    public static void getGoogleAdId(Context context, final OnDeviceIdsRead listener) {
        Log.i(TAG, "getGoogleAdId");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGoogleAdIdRead(null);
            }
        });
    }

    public static void addSessionCallbackParameter(String key, String value) {
        Log.i(TAG, "addSessionCallbackParameter " + key + "=" + value);
        sSessionParameters.put(key, value);
    }

    public static void trackEvent(AdjustEvent event) {
        track("trackEvent " + event);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        track("trackAdRevenue " + adRevenue);
    }

    public static void trackPlayStoreSubscription(AdjustPlayStoreSubscription subscription) {
        track("trackPlayStoreSubscription " + subscription);
    }

    public static void appWillOpenUrl(Uri url, Context context) {
        Log.i(TAG, "appWillOpenUrl " + url);
    }

    // A forgotten device sends nothing more.
    public static void gdprForgetMe(Context context) {
        // Only a local flag: no forget request is sent, and a later onCreate does not clear it.
        sForgotten = true;
        Log.i(TAG, "gdprForgetMe");
    }

    private static void track(String what) {
        if (sConfig == null || sForgotten) {
            Log.w(TAG, what + " dropped: " + (sForgotten ? "device forgotten" : "SDK not started"));
            return;
        }
        Log.i(TAG, what + " session=" + sSessionParameters + (sResumed ? "" : " (in background)"));
    }
}
