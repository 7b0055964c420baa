// Stand-in for the Tapjoy SDK: connect succeeds for a non-empty SDK key; the currency balance is kept
// here (in preferences, from 0): spending more than it fails, earning adds. Callbacks run on the main looper.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Hashtable;

public class Tapjoy {
    static final String TAG = "Tapjoy";
    private static final String CURRENCY = "currency";
    private static final String KEY_BALANCE = "balance";

    private static volatile boolean sConnected;
    private static SharedPreferences sPrefs;
    private static TJEarnedCurrencyListener sEarnedListener;

    public static void setDebugEnabled(boolean enabled) {
        Log.i(TAG, "setDebugEnabled " + enabled);
    }

    public static void connect(Context context, String sdkKey, Hashtable<String, Object> flags, TJConnectListener listener) {
        // Only logs the flag, where the real SDK turns its debug logging on or off with it.
        Log.i(TAG, "connect " + sdkKey + " " + flags);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (sdkKey == null || sdkKey.isEmpty()) {
                listener.onConnectFailure();
                return;
            }
            sPrefs = context.getSharedPreferences("tapjoy_stand_in", Context.MODE_PRIVATE);
            sConnected = true;
            listener.onConnectSuccess();
        });
    }

    public static boolean isConnected() {
        return sConnected;
    }

    public static void setEarnedCurrencyListener(TJEarnedCurrencyListener listener) {
        sEarnedListener = listener;
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        Log.i(TAG, "getPlacement " + placementName);
        return new TJPlacement(placementName, listener);
    }

    public static void getCurrencyBalance(TJGetCurrencyBalanceListener listener) {
        Log.i(TAG, "getCurrencyBalance");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!sConnected) {
                listener.onGetCurrencyBalanceResponseFailure("not connected");
                return;
            }
            listener.onGetCurrencyBalanceResponse(CURRENCY, sPrefs.getInt(KEY_BALANCE, 0));
        });
    }

    public static void spendCurrency(int amount, TJSpendCurrencyListener listener) {
        Log.i(TAG, "spendCurrency " + amount);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!sConnected) {
                listener.onSpendCurrencyResponseFailure("not connected");
                return;
            }
            int balance = sPrefs.getInt(KEY_BALANCE, 0);
            if (amount > balance) {
                listener.onSpendCurrencyResponseFailure("balance " + balance + " is less than " + amount);
                return;
            }
            sPrefs.edit().putInt(KEY_BALANCE, balance - amount).apply();
            listener.onSpendCurrencyResponse(CURRENCY, balance - amount);
        });
    }

    /** Stand-in only: the user earns currency on the wall (what the service reports after a completed offer). */
    public static void earnCurrency(int amount) {
        Log.i(TAG, "earnCurrency " + amount);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!sConnected) return;
            sPrefs.edit().putInt(KEY_BALANCE, sPrefs.getInt(KEY_BALANCE, 0) + amount).apply();
            if (sEarnedListener != null) sEarnedListener.onEarnedCurrency(CURRENCY, amount);
        });
    }

    public static void setUserLevel(int level) {
        Log.i(TAG, "setUserLevel " + level);
    }

    /**
     * These two calls only log here, where the real SDK uses them to track the app's sessions.
     */
    public static void onActivityStart(Activity activity) {
        Log.i(TAG, "onActivityStart " + activity);
    }

    public static void onActivityStop(Activity activity) {
        Log.i(TAG, "onActivityStop " + activity);
    }
}
