// Stand-in for the Google UMP consent SDK: consent is not required here. An update succeeds on the
// main looper and is stored, like the real consent state, so ads may be requested from then on.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class ConsentInformation {
    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private static final String KEY_CAN_REQUEST_ADS = "can_request_ads";
    private final SharedPreferences mPrefs;

    ConsentInformation(Context context) {
        mPrefs = context.getSharedPreferences("ump_stand_in", Context.MODE_PRIVATE);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        Log.i(UserMessagingPlatform.TAG, "requestConsentInfoUpdate underAge=" + params.mTagForUnderAgeOfConsent);
        // Always succeeds, and onFailure is never called, whatever params say; the UMP SDK asks
        // its server, so an update may fail or find that consent is required.
        new Handler(Looper.getMainLooper()).post(() -> {
            mPrefs.edit().putBoolean(KEY_CAN_REQUEST_ADS, true).apply();
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public boolean canRequestAds() {
        boolean can = mPrefs.getBoolean(KEY_CAN_REQUEST_ADS, false);
        Log.i(UserMessagingPlatform.TAG, "canRequestAds " + can);
        return can;
    }
}
