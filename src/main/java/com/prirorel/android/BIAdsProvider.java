/*
 * Declares the calls an ad backend exposes: setup, pause and resume, showing rewarded and
 * interstitial ads, availability checks and intent handling.
 */
package com.prirorel.android;

import android.content.Intent;

public interface BIAdsProvider {
    boolean Init();
    void onPause();
    void onResume();
    void ShowRewardVideo();
    void ShowInterstitialVideo();
    void openMediationDebugger();
    boolean IsInterstitialAdsAvailable();
    boolean IsRewardedAdsAvailable();
    void onNewIntent(Intent intent);
}
