/*
 * Connects the native engine to AppLovin MAX rewarded and interstitial ads, starting them only
 * after Google UMP consent permits ad requests, and reports each paid impression to Adjust. Init
 * asks for consent, and initializeApplovinMax runs at most once; its SDK callback creates both
 * ads, registers the singleton as listener and starts the first loads. Per-type loading flags
 * block overlapping loads: onAdLoaded clears them, onAdLoadFailed clears them and schedules a
 * retry with growing delays, and onAdHidden or onAdDisplayFailed starts the next load. The two ad
 * unit ids, read during initialization, are how shared callbacks tell rewarded events from
 * interstitial ones.
 */
package com.prirorel.android;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class BLApplovinMaxAds implements BIAdsProvider, MaxRewardedAdListener, MaxAdRevenueListener{

    private static final String TAG="BLApplovinMaxAds";

    /**
     * Static flag that is true while a rewarded load is in flight; loadRewardedAd sets it, and
     * onAdLoaded or onAdLoadFailed clear it.
     */
    private static final AtomicBoolean mLoadingRewardedVideo = new AtomicBoolean(false);
    private MaxRewardedAd mRewardedAd;
    /**
     * Counts consecutive rewarded load failures to size the retry delay; a successful load resets
     * it to zero.
     */
    private int mRewardedRetryAttempt=0;
    /**
     * Empty until initializeApplovinMax fills it; callbacks compare incoming ad unit ids against
     * it to pick the rewarded branch.
     */
    private String REWARDED_AD_UNIT_ID="";

    private static final AtomicBoolean mLoadingInterstitialVideo = new AtomicBoolean(false);
    private MaxInterstitialAd mInterstitialAd;
    private String INTERSTITIAL_AD_UNIT_ID="";
    private int mInterstitialRetryAttempt=0;

    /**
     * Guards initializeApplovinMax, which checkConsentThenInitialize can reach twice, once
     * directly and once from the consent callback.
     */
    private final AtomicBoolean mIsMobileAdsInitializeCalled = new AtomicBoolean(false);

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile BLApplovinMaxAds mInstance=null;
    static BLApplovinMaxAds getInstance() {
        if (mInstance == null) {
            synchronized (BLApplovinMaxAds.class) {
                if (mInstance == null) {
                    mInstance = new BLApplovinMaxAds();
                }
            }
        }
        return mInstance;
    }

    /**
     * Always reports success, because consent and SDK setup finish asynchronously; callers learn
     * real readiness from the availability methods.
     */
    @Override public boolean Init() {
        checkConsentThenInitialize();
        return true;
    }

    private void initializeApplovinMax(){
        // getAndSet returns the previous value, so only the first caller continues and every later
        // call returns at once.
        if (mIsMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        REWARDED_AD_UNIT_ID = NativeEngine.GetIdentifier("applovin_ad_units", "rewarded");
        INTERSTITIAL_AD_UNIT_ID = NativeEngine.GetIdentifier("applovin_ad_units", "interstitial");
        // Initialize the SDK with a configuration
        AppLovinSdkSettings settings = new AppLovinSdkSettings(MainActivity.mSingleton);
        settings.setVerboseLogging(NativeEngine.IsDevBuild());
        AppLovinSdk oAppLovinSdk = AppLovinSdk.getInstance( settings,MainActivity.mSingleton );
        oAppLovinSdk.setMediationProvider("max");

        // Set age restriction
        AppLovinPrivacySettings.setIsAgeRestrictedUser(false, MainActivity.mSingleton);
        // Set do not sell status
        AppLovinPrivacySettings.setDoNotSell(false, MainActivity.mSingleton);

        // The ad objects are created only inside this callback, so until it fires every show, load
        // and availability method sees null ads and does nothing.
        oAppLovinSdk.initializeSdk( new AppLovinSdk.SdkInitializationListener(){
            @Override public void onSdkInitialized( final AppLovinSdkConfiguration config){
                Log.i(TAG,"onSdkInitialized");
                // mInstance is passed instead of this because inside the anonymous listener this
                // refers to the listener, not to the ads provider.
                mRewardedAd= MaxRewardedAd.getInstance(REWARDED_AD_UNIT_ID,MainActivity.mSingleton);
                mRewardedAd.setListener(mInstance);
                mRewardedAd.setRevenueListener(mInstance);
                loadRewardedAd();
                mInterstitialAd = new MaxInterstitialAd(INTERSTITIAL_AD_UNIT_ID,MainActivity.mSingleton);
                mInterstitialAd.setListener(mInstance);
                mInterstitialAd.setRevenueListener(mInstance);
                loadInterstitialAd();
            }
        } );
    }
    private void checkConsentThenInitialize(){
        Log.i(TAG,"tryLaunchConsentForm");
        final ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        final ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(MainActivity.mSingleton);
        // The update is asynchronous; on success the form is shown only if UMP requires it, and
        // ads start once canRequestAds is true; on failure the error is only logged and ads are
        // not started from that path.
        consentInformation.requestConsentInfoUpdate(
                MainActivity.mSingleton,
                params,
                ()->{
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            MainActivity.mSingleton,
                            ( FormError consentError )->{
                                if(consentError != null) {
                                    Log.w(TAG, String.format("consentError: %s: %s",consentError.getErrorCode(), consentError.getMessage()));
                                }
                                if(consentInformation.canRequestAds()){
                                    initializeApplovinMax();
                                }
                            }
                    );
                },
                (FormError consentError)->{
                    Log.w(TAG,String.format("consentError: %s: %s",consentError.getErrorCode(),consentError.getMessage()));
                });
        // Checked right away as well, using consent state UMP already holds, so ads can start
        // before the update returns; the atomic guard turns the later second call into a no-op.
        if(consentInformation.canRequestAds()){
            initializeApplovinMax();
        }
    }
    @Override public boolean IsRewardedAdsAvailable() {
        if(mRewardedAd==null){
            Log.i(TAG, "IsRewardedAdsAvailable returns false as ads isn't initialized");
            return false;
        }
        // True only after a load has completed and the ad has not yet been shown.
        return mRewardedAd.isReady();
    }
    /**
     * Does nothing when the ad is missing or not ready, and starts no load here; reloading relies
     * on the hidden and failure callbacks.
     */
    @Override public void ShowRewardVideo() {
        Log.i(TAG, "ShowRewardVideo");
        if (mRewardedAd==null) {
            return;
        }
        if (mRewardedAd.isReady()) {
            mRewardedAd.showAd();
        }
    }
    @Override public void onPause() {
        Log.i(TAG,"onPause");
    }
    @Override public void onResume() {
        Log.i(TAG,"onResume");
    }
    /**
     * Skips when a load is in flight, when the SDK has not yet created the ad, or when an ad is
     * already ready; the flag is set before loadAd so a repeated call during the load is rejected.
     */
    void loadRewardedAd(){
        if (mLoadingRewardedVideo.get()) {
            return;
        }
        if (mRewardedAd == null) {
            return;
        }
        if (mRewardedAd.isReady()) {
            return;
        }
        Log.i(TAG, "loadRewardedAd");
        mLoadingRewardedVideo.set(true);
        mRewardedAd.loadAd();
    }
    void loadInterstitialAd(){
        if (mLoadingInterstitialVideo.get()) {
            return;
        }
        if (mInterstitialAd == null) {
            return;
        }
        if (mInterstitialAd.isReady()) {
            return;
        }
        Log.i(TAG, "loadInterstitialAd");
        mLoadingInterstitialVideo.set(true);
        mInterstitialAd.loadAd();
    }

    /**
     * Forwards the start of rewarded playback to the native engine as the video-opened event.
     */
    @Override public void onRewardedVideoStarted(MaxAd ad) {
        Log.i(TAG,"onRewardedVideoStarted: " + ad.getNetworkName());
        NativeEngine.onAdsVideoOpened();
    }
    @Override public void onRewardedVideoCompleted(MaxAd ad) {
        Log.i(TAG,"onRewardedVideoCompleted: " + ad.getNetworkName());
        NativeEngine.onAdsVideoClose();
    }
    /**
     * Tells the native engine the reward was earned, separate from the completion callback above.
     */
    @Override public void onUserRewarded(MaxAd ad, MaxReward reward) {
        Log.i(TAG,"onUserRewarded: " + ad.getNetworkName());
        NativeEngine.onAdsVideoPlayed();
    }
    /**
     * A loaded ad resets its retry counter so the next failure begins again at the shortest delay.
     */
    @Override public void onAdLoaded(MaxAd ad){
        if(ad.getAdUnitId().equals(REWARDED_AD_UNIT_ID)){
            Log.i(TAG,"onAdLoaded(r): "+ad.getNetworkName());
            mRewardedRetryAttempt = 0;
            mLoadingRewardedVideo.set(false);
        }else if(ad.getAdUnitId().equals(INTERSTITIAL_AD_UNIT_ID)){
            Log.i(TAG,"onAdLoaded(i): "+ad.getNetworkName());
            mInterstitialRetryAttempt = 0;
            mLoadingInterstitialVideo.set(false);
        }
    }
    @Override public void onAdLoadFailed(String adUnitId, MaxError error) {
        // A null id cannot be matched to either ad type, so no retry is scheduled.
        if(adUnitId==null){
            return;
        }
        if(adUnitId.equals(REWARDED_AD_UNIT_ID)){
            // Rewarded ad failed to load
            // Retry with exponentially higher delays up to a maximum delay (in this case 64 seconds)
            Log.i(TAG, String.format("onAdLoadFailed(r): adUnit=%s error=%s ",adUnitId,(error!=null)?error.getMessage():""));
            mRewardedRetryAttempt++;
            mLoadingRewardedVideo.set(false);
            // The delay in seconds is 2 raised to the attempt count capped at 6: attempt 1 waits 2
            // s, attempt 3 waits 8 s, attempt 6 and every later one waits 64 s.
            long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, mRewardedRetryAttempt ) ) );

            // Posting to the main looper runs the retry on the UI thread whatever thread delivered
            // the failure; the flag was cleared above so loadRewardedAd will not reject it.
            new Handler( Looper.getMainLooper() ).postDelayed( new Runnable()
            {
                @Override
                public void run()
                {
                    loadRewardedAd();
                }
            }, delayMillis );
        }
        else if(adUnitId.equals(INTERSTITIAL_AD_UNIT_ID)){
            Log.i(TAG, String.format("onAdLoadFailed(i): adUnit=%s error=%s ",adUnitId,(error!=null)?error.getMessage():""));
            mInterstitialRetryAttempt++;
            mLoadingInterstitialVideo.set(false);
            // Same capped backoff as the rewarded branch, using the interstitial counter.
            long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, mInterstitialRetryAttempt ) ) );

            new Handler( Looper.getMainLooper() ).postDelayed( new Runnable()
            {
                @Override
                public void run()
                {
                    loadInterstitialAd();
                }
            }, delayMillis );
        }
    }
    @Override public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        if(ad.getAdUnitId().equals(REWARDED_AD_UNIT_ID)){
            // Rewarded ad failed to display, load the next ad
            Log.i(TAG, String.format("onAdDisplayFailed(r) network=%s error=%s", ad.getNetworkName(),(error!=null)?error.getMessage():""));
            // Both ad types report display failure to the engine with the same code 0, then try to
            // load a fresh ad.
            NativeEngine.onAdsVideoFailed(0);
            loadRewardedAd();
        }
        else if(ad.getAdUnitId().equals(INTERSTITIAL_AD_UNIT_ID)){
            Log.i(TAG, String.format("onAdDisplayFailed(i) network=%s error=%s", ad.getNetworkName(),(error!=null)?error.getMessage():""));
            NativeEngine.onAdsVideoFailed(0);
            loadInterstitialAd();
        }
    }
    /**
     * Only interstitials notify the engine here; the rewarded opening is reported through
     * onRewardedVideoStarted.
     */
    @Override public void onAdDisplayed(MaxAd ad) {
        if(ad.getAdUnitId().equals(REWARDED_AD_UNIT_ID)){
            Log.i(TAG,"onAdDisplayed(r): "+ad.getNetworkName());
        }else if(ad.getAdUnitId().equals(INTERSTITIAL_AD_UNIT_ID)){
            Log.i(TAG,"onAdDisplayed(i): " + ad.getNetworkName());
            NativeEngine.onInterstitialVideoOpened();
        }
    }
    @Override public void onAdClicked(MaxAd ad){
        Log.i(TAG,"onAdClicked: "+ad.getNetworkName());
    }
    /**
     * After an ad closes a new one is loaded, so the next show call has an ad ready.
     */
    @Override public void onAdHidden(MaxAd ad) {
        if(ad.getAdUnitId().equals(REWARDED_AD_UNIT_ID)){
            Log.i(TAG,"onAdHidden(r): "+ad.getNetworkName());
            loadRewardedAd();
        }else if(ad.getAdUnitId().equals(INTERSTITIAL_AD_UNIT_ID)){
            Log.i(TAG,"onAdHidden(i): "+ad.getNetworkName());
            loadInterstitialAd();
        }
    }

    @Override public void openMediationDebugger() {
        // Opens the MAX mediation debugger screen for the current activity.
        AppLovinSdk.getInstance(MainActivity.mSingleton).showMediationDebugger();
    }
    @Override public void onNewIntent(final Intent intent) {
        //noop
    }

    @Override public boolean IsInterstitialAdsAvailable() {
        if(mInterstitialAd==null){
            Log.i(TAG, "IsInterstitialAdsAvailable returns false as ads isn't initialized");
            return false;
        }
        return mInterstitialAd.isReady();
    }
    @Override public void ShowInterstitialVideo() {
        Log.i(TAG, "ShowInterstitialVideo");
        if (mInterstitialAd==null) {
            return;
        }
        if (mInterstitialAd.isReady()) {
            mInterstitialAd.showAd();
        }
    }

    /**
     * Both ads register this listener, so revenue from either type is sent to Adjust in USD, with
     * network, ad unit and placement.
     */
    @Override public void onAdRevenuePaid(MaxAd ad){
        Log.i(TAG,"onAdRevenuePaid");
        AdjustAdRevenue adRevenue = new AdjustAdRevenue("applovin_max_sdk");
        adRevenue.setRevenue(ad.getRevenue(), "USD");
        adRevenue.setAdRevenueNetwork(ad.getNetworkName());
        adRevenue.setAdRevenueUnit(ad.getAdUnitId());
        adRevenue.setAdRevenuePlacement(ad.getPlacement());
        Adjust.trackAdRevenue(adRevenue);
    }

}
