/*
 * Robolectric tests that drive NativeEngine's ads and offerwall entry points the way the engine
 * would. They check the engine callbacks and per-SDK logs recorded through GameTestCase. Each test
 * starts the game, calls NativeEngine and runs the main looper with idle or idleFor. It then
 * compares the recorded calls in order. The reset before each test keeps BLApplovinMaxAds state
 * from leaking between tests that share one JVM.
 */
package com.prirorel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.applovin.mediation.MaxError;
import com.tapjoy.Tapjoy;

import io.adjoe.sdk.AdjoeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** Ads, offerwalls and BLApplovinMaxAds' rules, against the AppLovin, UMP, Tapjoy and Adjoe stand-ins. */
public class AdsAndOfferwallsTest extends GameTestCase
{
  /**
   * The rewarded ad unit id. It is passed as the ad unit in the failed-load call and searched for
   * in the AppLovin and Adjust logs.
   */
  private static final String REWARDED = "rewarded/applovin_ad_units";

  /** Android starts each run in a new process: each test gets a new ads provider, loading nothing. */
  @Before
  public void newAdsProvider()
  {
    ReflectionHelpers.setStaticField(BLApplovinMaxAds.class, "mInstance", null);
    // The loading flags are AtomicBooleans in static fields, so they are reset in place rather
    // than replaced.
    ReflectionHelpers.<AtomicBoolean>getStaticField(BLApplovinMaxAds.class, "mLoadingRewardedVideo").set(false);
    ReflectionHelpers.<AtomicBoolean>getStaticField(BLApplovinMaxAds.class, "mLoadingInterstitialVideo").set(false);
  }

  /** The engine's callbacks (on...) logged so far. */
  private static List<String> callbacks()
  {
    List<String> calls = new ArrayList<>();
    for (String call : engineCalls()) {
      // Keeps only callbacks: "onOfferwallConnected()" stays, "SetExperimentData(, )" is dropped.
      if (call.startsWith("on")) {
        calls.add(call);
      }
    }
    return calls;
  }

  @Test
  public void adsAskConsentThenShowRewardedAndInterstitialAndPayAdjust()
  {
    startGame();
    // Init only asks for consent. The SDK starts once the main looper runs the consent answer,
    // which the two asserts around idle pin down.
    assertTrue(NativeEngine.DefaultAdsProviderInit());
    assertTrue(log("UMP").contains("requestConsentInfoUpdate"));
    assertFalse(log("AppLovin").contains("initializeSdk"));
    idle();
    assertTrue(log("AppLovin").contains("initializeSdk"));
    assertTrue(NativeEngine.DefaultAdsProviderIsRewardedAdsAvailable());
    assertTrue(NativeEngine.DefaultAdsProviderIsInterstitialAdsAvailable());

    clearEngineCalls();
    NativeEngine.DefaultAdsProviderShowRewardVideo();
    idle();
    // For a rewarded video the order is opened, close, then played.
    assertEquals(Arrays.asList("onAdsVideoOpened()", "onAdsVideoClose()", "onAdsVideoPlayed()"), engineCalls());
    assertTrue(log("Adjust").contains("trackAdRevenue source=applovin_max_sdk revenue=0.0 USD network=stand-in unit=" + REWARDED));
    // Still available after the show because the next ad is loaded once one was shown.
    assertTrue(NativeEngine.DefaultAdsProviderIsRewardedAdsAvailable());

    clearEngineCalls();
    NativeEngine.DefaultAdsProviderShowInterstitialVideo();
    idle();
    // An interstitial reports only its opening here.
    assertEquals(Arrays.asList("onInterstitialVideoOpened()"), engineCalls());
    assertTrue(log("Adjust").contains("unit=interstitial/applovin_ad_units"));

    NativeEngine.OpenMediationDebugger();
    assertTrue(log("AppLovin").contains("showMediationDebugger"));
  }

  @Test
  public void aShowWithNoAdReadyGivesNoCallbackAndAFailedLoadIsRetriedAfterTwoSeconds()
  {
    startGame();
    NativeEngine.DefaultAdsProviderShowRewardVideo(); // before the SDK starts
    NativeEngine.DefaultAdsProviderInit();
    idle();
    NativeEngine.DefaultAdsProviderShowRewardVideo();
    new Handler(Looper.getMainLooper()).post(() -> {
      // The ad was shown and the next one is loading: none is ready. The network answers that load with no fill.
      Message load = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
      load.getTarget().removeCallbacksAndMessages(null);
      clearEngineCalls();
      NativeEngine.DefaultAdsProviderShowRewardVideo();
      BLApplovinMaxAds.getInstance().onAdLoadFailed(REWARDED, new MaxError("no fill"));
    });
    // 1999 ms is just short of the two-second retry, so nothing may have been loaded or shown yet.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
    assertEquals(Arrays.asList(), engineCalls());
    assertFalse(log("AppLovin"), log("AppLovin").contains("Ad " + REWARDED)); // neither showAd nor loadAd
    assertFalse(NativeEngine.DefaultAdsProviderIsRewardedAdsAvailable());

    // One more millisecond reaches 2000 ms. The retry's loadAd runs, and the ad counts as
    // available again.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
    assertTrue(log("AppLovin").contains("loadAd " + REWARDED));
    assertTrue(NativeEngine.DefaultAdsProviderIsRewardedAdsAvailable());
  }

  @Test
  public void tapjoyAndAdjoeOfferwallsConnectShowAndKeepTheBalance()
  {
    MainActivity activity = startGame();
    clearEngineCalls();
    NativeEngine.Offerwall_Connect();
    idle();
    assertTrue(NativeEngine.Offerwall_IsConnected() && NativeEngine.Offerwall_IsContentReady());
    NativeEngine.Offerwall_Show();
    idle();
    // Requested before any currency is earned, so the balance reported is 0.
    NativeEngine.Offerwall_RequestBalance();
    Tapjoy.earnCurrency(5);
    NativeEngine.Offerwall_Spend(3);
    // Earning 5 and spending 3 leaves 2, giving (true, 2). The second spend of 3 exceeds 2 and
    // fails with (false, 0).
    NativeEngine.Offerwall_Spend(3);
    idle();
    // Showing gives show and dismiss, then content ready again after the dismiss.
    assertEquals(Arrays.asList("onOfferwallConnected()", "onOfferwallContentReady()", "onOfferwallContentShow()",
        "onOfferwallContentDismiss()", "onOfferwallContentReady()", "onOfferwallBalanceUpdated(true, 0)",
        "onOfferwallCurrencySpent(true, 2)", "onOfferwallCurrencySpent(false, 0)"), callbacks());

    clearEngineCalls();
    NativeEngine.Adjoe_Connect("player-1");
    idle();
    assertTrue(NativeEngine.Adjoe_IsConnected() && NativeEngine.Adjoe_IsContentReady());
    NativeEngine.Adjoe_Show();
    // Runs the activity that Adjoe_Show started through its whole lifecycle. Its creation and
    // destruction give the show and dismiss callbacks.
    Robolectric.buildActivity(AdjoeActivity.class, shadowOf(activity).getNextStartedActivity()).setup().destroy();
    assertEquals(Arrays.asList("onAdjoeOfferwallConnected()", "onAdjoeOfferwallContentShow()",
        "onAdjoeOfferwallContentDismiss()"), callbacks());
  }
}
