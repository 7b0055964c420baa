/*
 * Wraps the Adjust attribution SDK behind static calls. Init chooses an app token per store build
 * and an environment, starts Adjust, forwards activity resume and pause to it, and stores the
 * advertising id once the SDK reports it. The attribution getters read Adjust's current
 * attribution on each call. They separate no attribution yet ("unknown") from an empty field
 * ("none"), and let an install referrer override network and campaign. Event tracking merges
 * callback parameters queued through SetEventCallbackParameter, which the next tracked event
 * consumes.
 */
package com.prirorel.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeviceIdsRead;
import com.adjust.sdk.oaid.AdjustOaid;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BLAdjust {
    /**
     * Pending callback parameters for the next tracked event; TrackEvent and TrackRevenue replace
     * the map after sending, so each entry is attached once.
     */
    private static Map<String, String> mEventCallbackParameters = new HashMap<>();
    private static String mAdvertisingID;
    private static String LogTag = "BLAdjust";

    /**
     * Forwards each activity's resume and pause to Adjust, so sessions follow the foreground state
     * of any activity in the app; the other callbacks are left empty.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) { }
        @Override
        public void onActivityDestroyed(Activity activity) { }
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }
        @Override
        public void onActivityStarted(Activity activity) { }
        @Override
        public void onActivityStopped(Activity activity) { }
        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }
        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }
    }

    /**
     * Must run before the other methods here, since Adjust.onCreate and the lifecycle hook are set
     * up only in this call. The token depends on the store build, taking the first check that
     * matches, and dev builds send to the sandbox environment instead of production.
     */
    public static void Init(Application app) {
        String app_token;
        if (GameApp.getInstance().getBuildConfig().IsHuawei()) {
            app_token = "ADJUST_APP_TOKEN_HUAWEI";
        } else if (GameApp.getInstance().getBuildConfig().IsAmazon()) {
            app_token = "ADJUST_APP_TOKEN_AMAZON";
        } else {
            app_token = "ADJUST_APP_TOKEN_GOOGLE";
        }
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;

        if (NativeEngine.IsDevBuild()) {
            environment = AdjustConfig.ENVIRONMENT_SANDBOX;
        }
        // Only IsHuawei builds read the OAID, and they do so before the config is created.
        if (GameApp.getInstance().getBuildConfig().IsHuawei()) {
            AdjustOaid.readOaid(app);
        }
        AdjustConfig config = new AdjustConfig(app, app_token, environment);

        config.setLogLevel(LogLevel.VERBOSE);
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                LogAllAttr(attribution, "onAttributionChanged");
            }
        });

        Adjust.onCreate(config);
        // Registered after onCreate, so the first forwarded resume reaches a configured SDK.
        app.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());

        Adjust.getAdid();
        // The advertising id arrives asynchronously through this callback; until then
        // GetAdvertisingID returns an empty string.
        Adjust.getGoogleAdId(app, new OnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String googleAdId) {
                SetAdvertisingID(googleAdId);
            }
        });
    }

    static void test() {
    }

    /**
     * Synchronized with GetAdvertisingID because the write comes from the SDK callback while reads
     * can come from other callers.
     */
    private static synchronized void SetAdvertisingID(String newAdvertisingID) {
        if (mAdvertisingID == null) {
            mAdvertisingID = "";
        }
        mAdvertisingID = newAdvertisingID;
    }
    public static synchronized String GetAdvertisingID() {
        if (mAdvertisingID == null) {
            return "";
        }
        return mAdvertisingID;
    }
    public static String GetAdjustID() {
        String adjustID = Adjust.getAdid();
        if (adjustID == null) {
            return "";
        }

        return adjustID;
    }

    /**
     * Like the other attribution getters, this returns "unknown" while Adjust has no attribution
     * yet, and "none" when an attribution exists but the field is null or empty; for example, an
     * adgroup of "" gives "none".
     */
    public static String GetAdgroupAttribute() {
        AdjustAttribution attribution = Adjust.getAttribution();
        if (attribution == null) {
            return "unknown";
        }
        if (attribution.adgroup != null && !attribution.adgroup.isEmpty()) {
            return attribution.adgroup;
        }
        return "none";
    }
    public static String GetTrackerName() {
        AdjustAttribution attribution = Adjust.getAttribution();
        if (attribution == null) {
            return "unknown";
        }

        if (attribution.trackerName != null && !attribution.trackerName.isEmpty()) {
            return attribution.trackerName;
        }
        return "none";
    }

    public static String GetTrackerToken() {
        AdjustAttribution attribution = Adjust.getAttribution();
        if (attribution == null) {
            return "unknown";
        }

        if (attribution.trackerToken != null && !attribution.trackerToken.isEmpty()) {
            return attribution.trackerToken;
        }
        return "none";
    }

    /**
     * A non-empty install referrer wins over the network field, so an attribution with network
     * "Organic" and any referrer returns the fixed label below.
     */
    public static String GetNetwork() {
        AdjustAttribution attribution = Adjust.getAttribution();
        // Logs only in dev builds, and a null attribution is logged there too.
        LogAllAttr(attribution, "GetNetwork");
        if (attribution == null) {
            return "unknown";
        }
        if (IsFacebookAttribution(attribution)) {
            return "Facebook";
        }
        if (attribution.network != null && !attribution.network.isEmpty()) {
            return attribution.network;
        }
        return "none";
    }

    public static String GetCampaign() {
        AdjustAttribution attribution = Adjust.getAttribution();
        LogAllAttr(attribution, "GetCampaign");
        if (attribution == null) {
            return "unknown";
        }

        // The referrer campaign is used when it is non-empty. GetFacebookCampaign returns
        // "unknown" on bad or incomplete JSON, so the attribution campaign is reached only when
        // there is no referrer or the referrer's campaign value is an empty string.
        if (IsFacebookAttribution(attribution)) {
            String fbCampaign = GetFacebookCampaign(attribution.fbInstallReferrer);
            if (fbCampaign != null && !fbCampaign.isEmpty()) {
                return fbCampaign;
            }
        }

        if (attribution.campaign != null && !attribution.campaign.isEmpty()) {
            return attribution.campaign;
        }
        return "none";
    }

    /**
     * Prints every attribution field, quoting present values and printing null for absent ones, so
     * empty strings stay visible as ''.
     */
    static void LogAllAttr(AdjustAttribution attribution, String func) {
        if (!NativeEngine.IsDevBuild()) {
            return;
        }
        if (attribution == null) {
            Log.i(LogTag, "LogAllAttr: null AdjustAttribution");
            return;
        }
        Log.i(LogTag, "AdjustAttribution: " + func);
        Log.i(LogTag, "trackerToken: " + (attribution.trackerToken != null ? String.format("'%s'", attribution.trackerToken) : "null"));
        Log.i(LogTag, "trackerName: " + (attribution.trackerName != null ? String.format("'%s'", attribution.trackerName) : "null"));
        Log.i(LogTag, "network: " + (attribution.network != null ? String.format("'%s'", attribution.network) : "null"));
        Log.i(LogTag, "campaign: " + (attribution.campaign != null ? String.format("'%s'", attribution.campaign) : "null"));
        Log.i(LogTag, "adgroup: " + (attribution.adgroup != null ? String.format("'%s'", attribution.adgroup) : "null"));
        Log.i(LogTag, "creative: " + (attribution.creative != null ? String.format("'%s'", attribution.creative) : "null"));
        Log.i(LogTag, "clickLabel: " + (attribution.clickLabel != null ? String.format("'%s'", attribution.clickLabel) : "null"));
        Log.i(LogTag, "adid: " + (attribution.adid != null ? String.format("'%s'", attribution.adid) : "null"));
        Log.i(LogTag, "costType: " + (attribution.costType != null ? String.format("'%s'", attribution.costType) : "null"));
        Log.i(LogTag, "costAmount: " + (attribution.costAmount != null ? String.format("'%s'", attribution.costAmount) : "null"));
        Log.i(LogTag, "costCurrency: " + (attribution.costCurrency != null ? String.format("'%s'", attribution.costCurrency) : "null"));
        Log.i(LogTag, "fbInstallReferrer: " + (attribution.fbInstallReferrer != null ? String.format("'%s'", attribution.fbInstallReferrer) : "null"));
    }

    //  Facebook installs carry the install referrer as JSON: {"FbReferrerData":{"fb_install_referrer_campaign_group_name":"<REAL_CAMPAIGN_NAME>",...}}
    static boolean IsFacebookAttribution(AdjustAttribution attribution) {
        // Null-safe: a null attribution, or a null or empty referrer, counts as no referrer.
        return attribution != null && attribution.fbInstallReferrer != null && !attribution.fbInstallReferrer.isEmpty();
    }

    /**
     * Worked cases: {"FbReferrerData":{"fb_install_referrer_campaign_group_name":"Spring"}} gives
     * "Spring"; a missing key gives "unknown"; a missing FbReferrerData or text that is not valid
     * JSON throws JSONException and also gives "unknown"; null or empty input gives "".
     */
    static String GetFacebookCampaign(String fbInstallReferrerJsonString) {
        if (fbInstallReferrerJsonString == null || fbInstallReferrerJsonString.isEmpty()) {
            return "";
        }
        try {
            JSONObject json_root = new JSONObject(fbInstallReferrerJsonString);
            JSONObject json_data = json_root.getJSONObject("FbReferrerData");
            return json_data.optString("fb_install_referrer_campaign_group_name", "unknown");
        } catch (JSONException e) {
            return "unknown";
        }
    }

    /**
     * Copies all pending parameters onto the event, sends it, then starts a fresh map, so a
     * parameter set before one event does not carry over to the next.
     */
    public static void TrackEvent(String eventToken) {
        AdjustEvent event = new AdjustEvent(eventToken);
        for (Map.Entry<String, String> entry : mEventCallbackParameters.entrySet()) {
            event.addCallbackParameter(entry.getKey(), entry.getValue());
        }
        Adjust.trackEvent(event);
        mEventCallbackParameters = new HashMap<>();
    }

    public static void TrackRevenue(String eventToken, float value, String currency, String orderId, String productId) {
        AdjustEvent event = new AdjustEvent(eventToken);
        // Revenue and order id are set on the event, and the order and product ids are also added
        // as callback parameters before the pending ones.
        event.setRevenue(value, currency);
        event.setOrderId(orderId);
        event.addCallbackParameter("cbp_order_id", orderId);
        event.addCallbackParameter("cbp_order_name", productId);
        for (Map.Entry<String, String> entry : mEventCallbackParameters.entrySet()) {
            event.addCallbackParameter(entry.getKey(), entry.getValue());
        }
        Adjust.trackEvent(event);
        mEventCallbackParameters = new HashMap<>();
    }
    /**
     * Goes straight to Adjust, which keeps session parameters across later events, unlike the
     * one-shot map above.
     */
    public static void AddSessionCallbackParameter(String key, String value) {
        Adjust.addSessionCallbackParameter(key, value);
    }
    public static void SetEventCallbackParameter(String key, String value) {
        mEventCallbackParameters.put(key, value);
    }
    public static void ClearEventCallbackParameters() {
        // Drops pending parameters without sending them.
        mEventCallbackParameters = new HashMap<>();
    }

    public static void DeletePrivateUserData() {
        // Asks Adjust to forget this device's data, using the application context.
        Adjust.gdprForgetMe(GameApp.getContext());
    }
}
