// Stand-in for the AppLovin MAX SDK: a rewarded ad (see FullscreenAd).
package com.applovin.mediation.ads;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.MaxReward;

public class MaxRewardedAd extends FullscreenAd {
    /**
     * Builds a new ad on every call, unlike MAX, which shares one instance per ad unit id.
     */
    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        Log.i(TAG, "MaxRewardedAd.getInstance " + adUnitId);
        return new MaxRewardedAd(adUnitId);
    }

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public void setListener(MaxRewardedAdListener listener) {
        mListener = listener;
    }

    @Override void played() {
        if (mListener == null) return;
        MaxRewardedAdListener listener = (MaxRewardedAdListener) mListener;
        listener.onRewardedVideoStarted(this);
        listener.onRewardedVideoCompleted(this);
        listener.onUserRewarded(this, new MaxReward());
    }
}
