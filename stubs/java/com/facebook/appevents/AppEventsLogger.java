// Stand-in for the Facebook SDK: app events are logged, there is no events server.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.TreeMap;

public class AppEventsLogger {
    private static final String TAG = "Facebook";

    private final String packageName;

    private AppEventsLogger(Context context) {
        packageName = context.getPackageName();
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public static void activateApp(Application application) {
        Log.i(TAG, "activateApp " + application.getPackageName());
    }

    public void logEvent(String eventName) {
        log(eventName, null, null);
    }

    public void logEvent(String eventName, double valueToSum) {
        log(eventName, valueToSum, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        log(eventName, null, parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        log(eventName, valueToSum, parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        // The amount goes into the logged name, not the summed value, whereas the real SDK logs a
        // purchase event valued at the amount with a currency parameter.
        log("purchase " + purchaseAmount.toPlainString() + " " + currency.getCurrencyCode(), null, parameters);
    }

    @SuppressWarnings("deprecation")
    private void log(String eventName, Double valueToSum, Bundle parameters) {
        TreeMap<String, Object> params = new TreeMap<>();
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                params.put(key, parameters.get(key));
            }
        }
        Log.i(TAG, packageName + " logEvent " + eventName + (valueToSum != null ? " value=" + valueToSum : "") + " params=" + params);
    }
}
