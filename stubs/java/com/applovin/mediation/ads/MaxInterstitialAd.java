// Stand-in for the AppLovin MAX SDK: an interstitial ad (see FullscreenAd).
package com.applovin.mediation.ads;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends FullscreenAd {
    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId);
        Log.i(TAG, "MaxInterstitialAd " + adUnitId);
    }

    public void setListener(MaxAdListener listener) {
        mListener = listener;
    }

    @Override void played() {
    }
}
