// Stand-in for the Localytics SDK: there is no server, so uploads log and drop what was tagged.
// Sessions open and close with the listener told; the session count and the app version of the
// last session are kept in SharedPreferences to tell a first session ever / of a version. A
// session is opened from a push when the intent given to onNewIntent carries the key "localytics" (PUSH_KEY). A push is
// Localytics' own when its data carry PUSH_KEY. After setPrivacyOptedOut(true) (kept in
// SharedPreferences) events and profile data are dropped.
package com.localytics.androidx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

public final class Localytics {
    private static final String TAG = "Localytics";
    /** The key that marks a push, and the intent opened from it, as Localytics' own. */
    static final String PUSH_KEY = "localytics";

    private static Context sContext;
    private static AnalyticsListener sListener;
    private static boolean sSessionOpen;
    private static boolean sOpenedFromPush;
    private static int sEventsToUpload;

    private Localytics() {
    }

    private static SharedPreferences prefs() {
        return sContext.getSharedPreferences("localytics", Context.MODE_PRIVATE);
    }

    public static synchronized void integrate(Context context) {
        Log.i(TAG, "integrate");
        sContext = context.getApplicationContext();
    }

    public static synchronized void setAnalyticsListener(AnalyticsListener listener) {
        sListener = listener;
    }

    public static synchronized void openSession() {
        // A session that is closed and opened again always counts as a new one here; Localytics
        // resumes the previous session when it reopens within its session timeout.
        if (sSessionOpen) {
            Log.i(TAG, "openSession: already open");
            return;
        }
        String version;
        try {
            version = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        SharedPreferences prefs = prefs();
        int sessions = prefs.getInt("sessions", 0);
        boolean firstEver = sessions == 0;
        boolean firstOfVersion = !String.valueOf(version).equals(prefs.getString("version", null));
        boolean fromPush = sOpenedFromPush;
        sOpenedFromPush = false;
        prefs.edit().putInt("sessions", sessions + 1).putString("version", String.valueOf(version)).apply();
        Log.i(TAG, "openSession #" + (sessions + 1) + " firstEver=" + firstEver + " firstOfVersion=" + firstOfVersion + " fromPush=" + fromPush);
        if (sListener != null) sListener.localyticsSessionWillOpen(firstEver, firstOfVersion, fromPush);
        sSessionOpen = true;
        if (sListener != null) sListener.localyticsSessionDidOpen(firstEver, firstOfVersion, fromPush);
    }

    public static synchronized void closeSession() {
        if (!sSessionOpen) {
            Log.i(TAG, "closeSession: not open");
            return;
        }
        Log.i(TAG, "closeSession");
        if (sListener != null) sListener.localyticsSessionWillClose();
        sSessionOpen = false;
    }

    public static synchronized void upload() {
        Log.i(TAG, "upload: " + sEventsToUpload + " events");
        sEventsToUpload = 0;
    }

    public static void tagEvent(String name) {
        tagEvent(name, Collections.<String, String>emptyMap(), 0);
    }

    public static void tagEvent(String name, Map<String, String> attributes) {
        tagEvent(name, attributes, 0);
    }

    public static synchronized void tagEvent(String name, Map<String, String> attributes, long customerValueIncrease) {
        if (optedOut()) {
            Log.i(TAG, "tagEvent " + name + " dropped: privacy opted out");
            return;
        }
        Log.i(TAG, "tagEvent " + name + " " + attributes + " value " + customerValueIncrease);
        sEventsToUpload++;
        if (sListener != null) sListener.localyticsDidTagEvent(name, attributes, customerValueIncrease);
    }

    private static boolean optedOut() {
        return prefs().getBoolean("privacy_opted_out", false);
    }

    private static synchronized void profile(String what, Object value) {
        // Profile and customer values are only logged, never kept, opted out or not; Localytics
        // stores them on the customer's profile.
        Log.i(TAG, what + " = " + value + (optedOut() ? " dropped: privacy opted out" : ""));
    }

    public static void setCustomerId(String id) {
        profile("customer id", id);
    }

    public static void setProfileAttribute(String name, String value) {
        profile("profile " + name, value);
    }

    public static void setProfileAttribute(String name, String[] values) {
        profile("profile " + name, Arrays.toString(values));
    }

    public static void setProfileAttribute(String name, Date value) {
        profile("profile " + name, value);
    }

    public static void setProfileAttribute(String name, Date[] values) {
        profile("profile " + name, Arrays.toString(values));
    }

    public static void setProfileAttribute(String name, long value) {
        profile("profile " + name, value);
    }

    public static void deleteProfileAttribute(String name) {
        profile("profile " + name, "(deleted)");
    }

    public static void setCustomDimension(int index, String value) {
        profile("custom dimension " + index, value);
    }

    public static void setCustomerFirstName(String name) {
        profile("customer first name", name);
    }

    public static void setCustomerLastName(String name) {
        profile("customer last name", name);
    }

    public static void setCustomerFullName(String name) {
        profile("customer full name", name);
    }

    public static void setCustomerEmail(String email) {
        profile("customer email", email);
    }

    public static synchronized void setPrivacyOptedOut(boolean optedOut) {
        Log.i(TAG, "setPrivacyOptedOut " + optedOut);
        prefs().edit().putBoolean("privacy_opted_out", optedOut).apply();
    }

    public static void dismissCurrentInAppMessage() {
        // No in-app message is ever shown here, so there is none to dismiss; Localytics can show
        // them over an activity.
        Log.i(TAG, "dismissCurrentInAppMessage: none shown");
    }

    public static void clearInAppMessageDisplayActivity() {
        Log.i(TAG, "clearInAppMessageDisplayActivity");
    }

    public static synchronized void onNewIntent(Activity activity, Intent intent) {
        boolean fromPush = intent != null && intent.hasExtra(PUSH_KEY);
        Log.i(TAG, "onNewIntent " + activity.getClass().getSimpleName() + " fromPush=" + fromPush);
        if (fromPush) sOpenedFromPush = true;
    }

    public static boolean handleFirebaseMessage(Map<String, String> data) {
        boolean own = data.containsKey(PUSH_KEY);
        Log.i(TAG, "handleFirebaseMessage " + data + " -> " + own);
        // Tells only whether the push is Localytics' own and shows nothing; Localytics shows the
        // notification for its own pushes.
        return own;
    }

    public static void setPushRegistrationId(String token) {
        // Only logged; Localytics registers the token so that it can push to this device.
        Log.i(TAG, "setPushRegistrationId " + token);
    }
}
