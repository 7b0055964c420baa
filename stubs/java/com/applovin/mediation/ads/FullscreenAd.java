// Stand-in for the AppLovin MAX SDK: what the rewarded and interstitial ads share (not an SDK class).
// The network always fills: a load succeeds, a show runs its callbacks and pays revenue 0; all on the main looper.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

abstract class FullscreenAd implements MaxAd {
    static final String TAG = "AppLovin";

    private final String mAdUnitId;
    MaxAdListener mListener;
    private MaxAdRevenueListener mRevenueListener;
    private volatile boolean mReady;

    FullscreenAd(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        mRevenueListener = listener;
    }

    public boolean isReady() {
        return mReady;
    }

    public void loadAd() {
        Log.i(TAG, "loadAd " + mAdUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            mReady = true;
            if (mListener != null) mListener.onAdLoaded(this);
        });
    }

    public void showAd() {
        Log.i(TAG, "showAd " + mAdUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!mReady) {
                if (mListener != null) mListener.onAdDisplayFailed(this, new MaxError("no ad loaded for " + mAdUnitId));
                return;
            }
            mReady = false;
            if (mListener != null) mListener.onAdDisplayed(this);
            if (mRevenueListener != null) mRevenueListener.onAdRevenuePaid(this);
            played();
            if (mListener != null) mListener.onAdHidden(this);
        });
    }

    /** What the ad does between being displayed and hidden. */
    abstract void played();

    @Override public String getAdUnitId() {
        return mAdUnitId;
    }

    @Override public String getNetworkName() {
        return "stand-in";
    }

    @Override public double getRevenue() {
        return 0;
    }

    @Override public String getPlacement() {
        return null;
    }
}
