/*
 * Tests that drive NativeEngine's analytics calls on a started game. They read each SDK's log text
 * through GameTestCase to check what reaches Firebase Analytics, Localytics, Adjust, Crashlytics
 * and the engine. Most cases pin down how long a value lives: Firebase attributes and Adjust event
 * parameters serve one event, while session parameters persist. Other cases cover how bad or empty
 * input is dropped or turned into null. The remaining cases check the fallbacks when no
 * attribution or referrer is available.
 */
package com.prirorel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.AdjustAttribution;

import org.junit.Test;

import java.util.List;

/** Analytics and the rules of BLAdjust, BLLocalyticsManager and BLFirebaseManager, against the SDK stand-ins. */
public class AnalyticsTest extends GameTestCase
{
  /**
   * Returns the first recorded SetFirebaseInstallToken(...) call text, or null if there is none.
   * Comparing two of these shows whether the token changed.
   */
  private static String installToken(List<String> calls)
  {
    for (String call : calls) {
      if (call.startsWith("SetFirebaseInstallToken(")) {
        return call;
      }
    }
    return null;
  }

  @Test
  public void analyticsCallsReachTheEngineAndTheSdks()
  {
    startGame();
    // With no experiment data, the engine gets two empty strings.
    assertTrue(engineCalls().contains("SetExperimentData(, )"));
    String token = installToken(engineCalls());
    clearEngineCalls();
    NativeEngine.ResetFirebaseInstallationToken();
    idle();
    // A reset must yield a different, non-empty token.
    assertNotEquals(token, installToken(engineCalls()));
    assertTrue(installToken(engineCalls()).matches("SetFirebaseInstallToken\\(.+\\)"));

    NativeEngine.FirebaseAnalytics_SetUserId("u1");
    NativeEngine.FirebaseAnalytics_SetProperty("tier", "gold");
    NativeEngine.FirebaseAnalytics_SetAttribute("level", "3");
    NativeEngine.FirebaseAnalytics_SendEvent("level_up");
    // The attribute goes into the event bundle; the user id and properties are logged beside it.
    assertTrue(log("FirebaseAnalytics").contains("logEvent level_up Bundle[{level=3}] (user u1, properties {tier=gold})"));

    NativeEngine.Localytics_SetAttr("mode", "pvp");
    NativeEngine.Localytics_SetCustomerLifetimeValue(7);
    NativeEngine.Localytics_SendEvent("match");
    NativeEngine.Localytics_SetCustomerID("c1");
    // The attribute and the lifetime value ride on the event. The trailing newline checks that
    // nothing follows value 7.
    assertTrue(log("Localytics").contains("tagEvent match {mode=pvp} value 7\n"));
    assertTrue(log("Localytics").contains("customer id = c1"));
    NativeEngine.Localytics_ApplicationDidEnterBackground();
    NativeEngine.Localytics_ApplicationDidBecomeActive();
    // Coming back after a background opens a new Localytics session, which is reported to the
    // engine.
    assertTrue(engineCalls().contains("onLocalyticsSessionOpen()"));

    NativeEngine.GA_SetAttr("a", "1");
    // GA parameters collect in NativeEngine.mEventParamsGA until an event is sent, which empties
    // the map.
    assertEquals("1", NativeEngine.mEventParamsGA.get("a"));
    NativeEngine.GA_SendEvent("e");
    assertTrue(NativeEngine.mEventParamsGA.isEmpty());

    NativeEngine.Adjust_AddSessionCallbackParameter("uid", "u1");
    NativeEngine.Adjust_SetEventCallbackParameter("lvl", "3");
    NativeEngine.Adjust_TrackEvent("tok1");
    // The regex allows other session parameters before uid=u1, but requires lvl=3 to be the only
    // event parameter.
    assertTrue(log("Adjust").matches("(?s).*trackEvent token=tok1 params=\\{lvl=3\\} session=\\{[^}]*uid=u1.*"));

    NativeEngine.CrashlyticsSetUserID("u1");
    NativeEngine.CrashlyticsSetCustomKey("stage", "boss");
    NativeEngine.CrashlyticsSetCustomKey("empty", "");
    NativeEngine.CrashlyticsLogNonFatalError("oops");
    // The key with an empty value is expected to be left out: setCustomKey stage = boss is
    // followed directly by recordException.
    assertTrue(log("Crashlytics").contains("setCustomKey stage = boss\nrecordException (user u1"));

    NativeEngine.OnProfileDeleted();
    NativeEngine.Localytics_SendEvent("after");
    // After OnProfileDeleted, a settings flag records the deletion and Localytics drops events for
    // privacy.
    assertTrue(GameApp.getInstance().GetSettingsBool(Consts.PROFILE_DELETED, false));
    assertTrue(log("Localytics").contains("tagEvent after dropped: privacy opted out"));
  }

  @Test
  public void adjustReadsTheFacebookCampaignAndFallsBackWithoutAttribution()
  {
    String referrer = "{\"FbReferrerData\":{\"fb_install_referrer_campaign_group_name\":\"%s\"}}";
    // Reads FbReferrerData.fb_install_referrer_campaign_group_name. A missing name, missing object
    // or text that is not JSON gives "unknown". An empty name, empty input or null gives "".
    assertEquals("spring", BLAdjust.GetFacebookCampaign(String.format(referrer, "spring")));
    assertEquals("", BLAdjust.GetFacebookCampaign(String.format(referrer, "")));
    assertEquals("unknown", BLAdjust.GetFacebookCampaign("{\"FbReferrerData\":{}}"));
    assertEquals("unknown", BLAdjust.GetFacebookCampaign("{}"));
    assertEquals("unknown", BLAdjust.GetFacebookCampaign("utm_source=fb"));
    assertEquals("", BLAdjust.GetFacebookCampaign(""));
    assertEquals("", BLAdjust.GetFacebookCampaign(null));

    AdjustAttribution attribution = new AdjustAttribution();
    assertFalse(BLAdjust.IsFacebookAttribution(null));
    // False for a null attribution or a null or empty referrer. Any other text, even "{}", counts
    // as a Facebook attribution.
    assertFalse(BLAdjust.IsFacebookAttribution(attribution));
    attribution.fbInstallReferrer = "";
    assertFalse(BLAdjust.IsFacebookAttribution(attribution));
    attribution.fbInstallReferrer = "{}";
    assertTrue(BLAdjust.IsFacebookAttribution(attribution));

    startGame();
    // With no attribution from Adjust, the attribution getters fall back to "unknown", while the
    // two ids are empty.
    assertEquals("unknown", NativeEngine.Adjust_GetAdjustCampaign());
    assertEquals("unknown", NativeEngine.Adjust_GetAdjustNetwork());
    assertEquals("unknown", NativeEngine.Adjust_GetAdjustTrackerName());
    assertEquals("unknown", NativeEngine.Adjust_GetAdjustTrackerToken());
    assertEquals("unknown", NativeEngine.Adjust_GetAdjustAdgroupAttribute());
    assertEquals("", NativeEngine.Adjust_GetAdjustID());
    assertEquals("", NativeEngine.Adjust_GetAdvertisingID());
  }

  @Test
  public void adjustEventParametersServeOneEventAndRevenueCarriesTheOrder()
  {
    startGame();
    NativeEngine.Adjust_SetEventCallbackParameter("lvl", "3");
    NativeEngine.Adjust_SetEventCallbackParameter("lvl", "4");
    NativeEngine.Adjust_TrackRevenue("tok2", 1.5f, "EUR", "order-9", "gems");
    NativeEngine.Adjust_TrackEvent("tok3");
    NativeEngine.Adjust_SetEventCallbackParameter("lvl", "5");
    NativeEngine.Adjust_ClearEventCallbackParameters();
    NativeEngine.Adjust_TrackEvent("tok4");
    String adjust = log("Adjust");
    // Setting lvl twice keeps the last value, 4. The revenue event adds cbp_order_id and
    // cbp_order_name from the order id and name.
    assertTrue(adjust, adjust.contains("token=tok2 revenue=1.5 EUR orderId=order-9 params={cbp_order_id=order-9, cbp_order_name=gems, lvl=4}"));
    // The revenue event used the event parameters up, so tok3 goes out with none.
    assertTrue(adjust.contains("token=tok3 params={} "));
    // Clearing removes lvl=5 before tok4 is sent.
    assertTrue(adjust.contains("token=tok4 params={} "));
  }

  @Test
  public void localyticsSendsValuesOnceAndDropsBadDatesAndEmptyNames()
  {
    startGame();
    NativeEngine.Localytics_SetCustomerLifetimeValue(7);
    NativeEngine.Localytics_SendEvent("plain");
    NativeEngine.Localytics_SetAttr("k", "v");
    NativeEngine.Localytics_SendEvent("withAttr");
    NativeEngine.Localytics_SendEvent("again");
    NativeEngine.Localytics_SetProfileAttr_Date("born", "31-12-2000");
    NativeEngine.Localytics_SetProfileAttr_Date("bad", "2000/12/31");
    NativeEngine.Localytics_SetProfileAttr_DateArray("days", new String[] { "01-02-2003", "x" });
    NativeEngine.Localytics_SetProfileAttr_DateArray("none", new String[] { "x" });
    NativeEngine.Localytics_SetCustomDimension(1, "");
    NativeEngine.Localytics_SetCustomerEmail("");
    String localytics = log("Localytics");
    // The asserts expect value 0 on all three events, although 7 was set before the first. The
    // attribute k=v rides only on the event right after it.
    assertTrue(localytics, localytics.contains("tagEvent plain {} value 0\n"));
    assertTrue(localytics.contains("tagEvent withAttr {k=v} value 0\n"));
    assertTrue(localytics.contains("tagEvent again {} value 0\n"));
    // Dates are day-month-year: 31-12-2000 gives Dec 31 2000, while 2000/12/31 is not sent.
    assertTrue(localytics.matches("(?s).*profile born = \\w+ Dec 31 [^\n]*2000\n.*"));
    assertFalse(localytics.contains("profile bad"));
    // An array keeps only its parsable dates, and one with none is not sent at all.
    assertTrue(localytics.matches("(?s).*profile days = \\[[^,]*2003\\]\n.*"));
    assertFalse(localytics.contains("profile none"));
    // Empty strings reach Localytics as null.
    assertTrue(localytics.contains("custom dimension 1 = null"));
    assertTrue(localytics.contains("customer email = null"));
  }

  @Test
  public void firebaseAttributesGoOntoTheNextEventOnly()
  {
    startGame();
    NativeEngine.FirebaseAnalytics_SetAttribute("a", "1");
    NativeEngine.FirebaseAnalytics_SendEvent("first");
    NativeEngine.FirebaseAnalytics_SendEvent("second");
    NativeEngine.FirebaseAnalytics_SetAttribute("b", "2");
    NativeEngine.FirebaseAnalytics_CleanupAttributs();
    NativeEngine.FirebaseAnalytics_SendEvent("third");
    String firebase = log("FirebaseAnalytics");
    // The attribute set before "first" is not carried to "second", and CleanupAttributs drops b
    // before "third".
    assertTrue(firebase, firebase.contains("logEvent first Bundle[{a=1}]"));
    assertTrue(firebase.contains("logEvent second Bundle[{}]"));
    assertTrue(firebase.contains("logEvent third Bundle[{}]"));
  }
}
