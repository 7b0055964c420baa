/*
 * Tests of the billing bridge. Each test fills BillingClient's test store with sku details and
 * owned purchases, calls NativeEngine's billing entry points and runs the main looper. It then
 * compares the engine calls recorded by GameTestCase, in order. The store is reset before each
 * test. The helpers at the end build SkuDetails and Purchase objects from JSON and format the
 * expected engine call text. In the cancel callback, true is seen where a purchase flow was
 * launched and then left, and false where the request is refused before any flow.
 */
package com.prirorel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** Billing and BLBillingClient's rules, against the Play Billing stand-in. */
public class BillingTest extends GameTestCase
{
  private static final String INAPP = BillingClient.SkuType.INAPP;
  private static final String SUBS = BillingClient.SkuType.SUBS;

  @Before
  public void emptyTheStore()
  {
    BillingClient.resetForTest();
  }

  @Test
  public void fetchReportsPricesAndALeftPurchaseIsCancelled() throws Exception
  {
    startGame();
    BillingClient.addSkuDetails(sku("gems_100", INAPP));
    clearEngineCalls();

    NativeEngine.FetchIapInfo(new String[] { "gems_100" }, false);
    idle();
    // One price line per sku, with 1990000 micros reported as 1.99, then a single finish call.
    assertEquals(Arrays.asList("ReportIapPrice(gems_100, 1.99, 0, USD, $1.99)", "notifyIapFetchFinished()"), engineCalls());

    NativeEngine.PurchaseInApp("gems_100", false);
    idle();
    // The flow is launched and left without buying, so the engine gets a cancel with true.
    assertEquals("onPurchaseCancel(true)", last());
  }

  @Test
  public void fetchFinishesOnceEveryRequestAnswersAndUnknownSkusCancel() throws Exception
  {
    startGame();
    BillingClient.addSkuDetails(sku("coins_f", INAPP));
    BillingClient.addSkuDetails(sku("vip_f", SUBS));
    clearEngineCalls();

    NativeEngine.FetchIapInfo(new String[] { "coins_f" }, false);
    NativeEngine.FetchIapInfo(new String[] { "vip_f", "coins_f" }, true);
    idle();
    // Two overlapping fetches, one for subscriptions, give one price per sku and a single finish
    // after both answered. coins_f, asked for twice, is reported once.
    assertEquals(Arrays.asList("ReportIapPrice(coins_f, 1.99, 0, USD, $1.99)", "ReportIapPrice(vip_f, 1.99, 0, USD, $1.99)",
        "notifyIapFetchFinished()"), engineCalls());

    // Details fetched before are dropped when a new fetch no longer finds the sku.
    BillingClient.resetForTest();
    NativeEngine.FetchIapInfo(new String[] { "coins_f" }, false);
    idle();
    clearEngineCalls();
    NativeEngine.PurchaseInApp("coins_f", false);
    NativeEngine.PurchaseInApp("never_fetched", false);
    idle();
    // Both are refused before a flow: coins_f lost its details in the refetch, and never_fetched
    // never had any.
    assertEquals(Arrays.asList("onPurchaseCancel(false)", "onPurchaseCancel(false)"), engineCalls());
  }

  @Test
  public void ownedItemReachesTheEngineAfterAlreadyOwnedUntilConsumed() throws Exception
  {
    startGame();
    Purchase owned = purchase("coins_o", "tok_o", 0);
    BillingClient.addSkuDetails(sku("coins_o", INAPP));
    BillingClient.addOwnedPurchase(INAPP, owned);
    NativeEngine.FetchIapInfo(new String[] { "coins_o" }, false);
    idle();
    clearEngineCalls();

    NativeEngine.PurchaseInApp("coins_o", false);
    idle();
    // For an owned item, the flow is refused with a cancel and the owned purchase is then handed
    // to the engine as non-interactive.
    assertEquals(Arrays.asList("onPurchaseCancel(false)", received(owned, false)), engineCalls());

    NativeEngine.ConsumeTransaction("tok_o");
    idle();
    clearEngineCalls();
    NativeEngine.QueryConsumables();
    idle();
    // Once consumed, the purchase is no longer reported by a query.
    assertEquals(Collections.emptyList(), engineCalls());
  }

  @Test
  public void pendingPurchaseReachesTheEngineOnResumeOnceBought() throws Exception
  {
    startGame();
    BillingClient.addOwnedPurchase(INAPP, purchase("coins_p", "tok_p", 4));
    clearEngineCalls();
    NativeEngine.QueryConsumables();
    idle();
    // State 4 is pending, and a query reports nothing for it.
    assertEquals(Collections.emptyList(), engineCalls());

    Purchase bought = purchase("coins_p", "tok_p", 0);
    Purchase subscription = purchase("vip_p", "tok_vp", 0);
    BillingClient.addOwnedPurchase(INAPP, bought);
    BillingClient.addOwnedPurchase(SUBS, subscription);
    // Pausing and resuming the activity queries purchases again. The bought item arrives, and the
    // subscription arrives with false as its last argument while it is unacknowledged.
    controller.pause().resume();
    idle();
    assertTrue(engineCalls().toString(), engineCalls().contains(received(bought, false)));
    String unacknowledged = "onSubscriptionReceived(" + subscription.getOriginalJson() + ", sig_tok_vp, false)";
    assertTrue(engineCalls().toString(), engineCalls().contains(unacknowledged));

    NativeEngine.AcknowledgePurchase("tok_vp");
    idle();
    clearEngineCalls();
    NativeEngine.QuerySubscriptions();
    idle();
    assertEquals(1, engineCalls().size());
    // After acknowledging, the subscription's JSON carries acknowledged true and its last argument
    // is true.
    assertTrue(last(), last().matches("onSubscriptionReceived\\(\\{.*\"acknowledged\":true.*\\}, sig_tok_vp, true\\)"));
  }

  @Test
  public void purchaseFromTheLibraryIsInteractiveOnlyForTheSkuBeingBought() throws Exception
  {
    startGame();
    BLBillingClient billing = (BLBillingClient) GameApp.getInstance().getBillingClient();
    // An OK result is built by reflection and passed straight to onPurchasesUpdated, as the
    // library would.
    BillingResult ok = ReflectionHelpers.callConstructor(BillingResult.class,
        ClassParameter.from(int.class, BillingClient.BillingResponseCode.OK), ClassParameter.from(String.class, ""));
    BillingClient.addSkuDetails(sku("gems_i", INAPP));
    NativeEngine.FetchIapInfo(new String[] { "gems_i" }, false);
    idle();
    clearEngineCalls();

    // The library answers the flow with the bought item (the stand-in's own cancel follows it).
    Purchase bought = purchase("gems_i", "tok_i", 0);
    NativeEngine.PurchaseInApp("gems_i", false);
    billing.onPurchasesUpdated(ok, Collections.singletonList(bought));
    // Delivered before idle, while gems_i is the sku being bought, so it is reported at once as
    // interactive.
    assertEquals(Arrays.asList(received(bought, true)), engineCalls());
    idle();
    clearEngineCalls();

    // A purchase nobody is buying now reaches the engine 10 s later; a pending one cancels.
    Purchase other = purchase("gems_x", "tok_x", 0);
    billing.onPurchasesUpdated(ok, Arrays.asList(other, purchase("gems_y", "tok_y", 4)));
    idle();
    assertEquals(Arrays.asList("onPurchaseCancel(false)"), engineCalls());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    assertEquals(Arrays.asList("onPurchaseCancel(false)", received(other, false)), engineCalls());
  }

  @Test
  public void replaceSkuNeedsBothSkusAndTheOldSubscription() throws Exception
  {
    startGame();
    Purchase old = purchase("vip_old", "tok_old", 0);
    BillingClient.addSkuDetails(sku("vip_old", SUBS));
    BillingClient.addSkuDetails(sku("vip_new", SUBS));
    BillingClient.addOwnedPurchase(SUBS, old);
    NativeEngine.FetchIapInfo(new String[] { "vip_old", "vip_new" }, true);
    idle();
    clearEngineCalls();

    NativeEngine.ReplaceSKU("vip_old", "vip_new");
    NativeEngine.ReplaceSKU("vip_old", "vip_unknown");
    NativeEngine.ReplaceSkuWithToken("vip_old", "vip_new", "");
    idle();
    // All three are refused with cancel false while the owned subscription has not been queried,
    // including the valid pair and the call with an empty token.
    assertEquals(Collections.nCopies(3, "onPurchaseCancel(false)"), engineCalls());

    NativeEngine.QuerySubscriptions();
    idle();
    // The log is cleared so the checks below see only these two flows.
    ShadowLog.clear();
    NativeEngine.ReplaceSKU("vip_old", "vip_new");
    NativeEngine.ReplaceSkuWithToken("vip_old", "vip_new", "tok_given");
    idle();
    assertEquals(2, Collections.frequency(engineCalls(), "onPurchaseCancel(true)"));
    assertTrue(log("Billing"), log("Billing").contains("launchBillingFlow: vip_new replacing token tok_old mode 5"));
    // After the query, ReplaceSKU uses the queried tok_old, while ReplaceSkuWithToken uses the
    // token it is given. Both launch with the same mode.
    assertTrue(log("Billing"), log("Billing").contains("launchBillingFlow: vip_new replacing token tok_given mode 5"));
  }

  @Test
  public void historyAndSubscriptionPages() throws Exception
  {
    MainActivity activity = startGame();
    clearEngineCalls();
    NativeEngine.GetSubscriptionsHistory();
    idle();
    // Even with no subscriptions, the history fetch still ends with the finish call.
    assertEquals(Arrays.asList("notifySubsHistoryFetchFinished()"), engineCalls());

    BillingClient.addOwnedPurchase(SUBS, purchase("vip_h", "tok_h1", 0));
    BillingClient.addOwnedPurchase(SUBS, purchase("vip_h2", "tok_h2", 0));
    BillingClient.addOwnedPurchase(INAPP, purchase("coins_h", "tok_h3", 0));
    clearEngineCalls();
    NativeEngine.GetSubscriptionsHistory();
    idle();
    // Only subscription purchases are listed, by token; the in-app coins_h is left out.
    assertEquals(Arrays.asList("onSubscriptionHistoryReceived(tok_h1)", "onSubscriptionHistoryReceived(tok_h2)",
        "notifySubsHistoryFetchFinished()"), engineCalls());

    String page = "https://play.google.com/store/account/subscriptions";
    String deeplink = page + "?sku=vip_h&package=" + activity.getPackageName();
    NativeEngine.RestoreSubscription("vip_h");
    // RestoreSubscription and OpenSubsDeeplink open the subscription page with the sku and
    // package, while the settings call opens the page with no query.
    assertEquals(deeplink, openedUrl(activity));
    NativeEngine.OpenSubsDeeplink("vip_h");
    assertEquals(deeplink, openedUrl(activity));
    NativeEngine.OpenSubscriptionsSettings();
    assertEquals(page, openedUrl(activity));
  }

  @Test
  public void lostConnectionIsReportedAndRestored() throws Exception
  {
    startGame();
    assertTrue(NativeEngine.IsBillingReady());

    BillingClient.disconnectForTest();
    assertFalse(NativeEngine.IsBillingReady());
    clearEngineCalls();
    NativeEngine.FetchIapInfo(new String[] { "gems_100" }, false);
    idle();
    assertEquals(2, engineCalls().size());
    // While disconnected, a fetch fails with reason -1 and still sends the finish call, so the
    // engine is not left waiting.
    assertTrue(engineCalls().get(0), engineCalls().get(0).startsWith("notifyIapFetchFailedReason(-1, "));
    assertEquals("notifyIapFetchFinished()", last());

    // The client reconnects on its own thread 1 s later by Robolectric's clock, which idleFor moves on.
    for (int i = 0; i < 100 && !NativeEngine.IsBillingReady(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      Thread.sleep(10);
    }
    assertTrue(NativeEngine.IsBillingReady());
  }

  private static SkuDetails sku(String id, String type) throws Exception
  {
    // Every sku costs $1.99: 1990000 micros divided by 1,000,000.
    return new SkuDetails("{\"productId\":\"" + id + "\",\"type\":\"" + type
        + "\",\"price\":\"$1.99\",\"price_amount_micros\":1990000,\"price_currency_code\":\"USD\"}");
  }

  /** purchaseState 0 is purchased, any other number pending. */
  private static Purchase purchase(String sku, String token, int state) throws Exception
  {
    // The orderId is o_ plus the token and the signature is sig_ plus the token; for example,
    // tok_vp gives sig_tok_vp, which the pending test expects.
    return new Purchase("{\"orderId\":\"o_" + token + "\",\"productId\":\"" + sku + "\",\"purchaseToken\":\""
        + token + "\",\"purchaseState\":" + state + "}", "sig_" + token);
  }

  private static String received(Purchase purchase, boolean interactive)
  {
    // Expected text of the engine's onPurchaseReceive call: the purchase JSON, its signature and
    // the interactive flag.
    return "onPurchaseReceive(" + purchase.getOriginalJson() + ", " + purchase.getSignature() + ", " + interactive + ")";
  }

  private static String last()
  {
    // Throws if nothing was recorded.
    return engineCalls().get(engineCalls().size() - 1);
  }

  private static String openedUrl(MainActivity activity)
  {
    // The URL is opened through a chooser, so the target intent sits inside EXTRA_INTENT.
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString();
  }
}
