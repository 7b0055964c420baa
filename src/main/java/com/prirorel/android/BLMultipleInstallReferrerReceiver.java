/*
 * Pulls the utm_source value out of a Play install-referrer broadcast and stores it in private
 * preferences, then passes the same intent on to the app's other install-referrer receivers.
 * onReceive runs parse synchronously on the receiving thread, then starts a BackgroundThread. That
 * thread asks the package manager for every receiver of the referrer action and invokes each one
 * in this package except this class. The class name of the receiver that was triggered is passed
 * in so that it is skipped.
 */
package com.prirorel.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

public class BLMultipleInstallReferrerReceiver extends BroadcastReceiver {
    public BLMultipleInstallReferrerReceiver() {
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.i(Consts.LogTag, "BLMultipleInstallReferrerReceiver::onReceive");
        parse(context, intent);
        // Passing the runtime class name lets the forwarding loop skip this receiver, so it does
        // not re-invoke itself.
        new Thread(new BackgroundThread(context, intent, this.getClass().getName())).start();
    }

    /**
     * Only the first utm_source parameter is used. For "utm_medium=x&utm_source=abc" the second
     * piece matches and "abc" is stored under the key "utm_source". A referrer with no such
     * parameter leaves the preferences untouched.
     */
    private void parse(Context context, Intent referrerIntent) {
        String referrer = null;
        Bundle extras = referrerIntent.getExtras();
        // A missing extras bundle or referrer string ends parsing silently without touching stored
        // data.
        if (extras == null) return;
        referrer = extras.getString("referrer");
        if (referrer == null) return;

        String params[] = referrer.split("&");
        for (String param : params) {
            final String prefixUtmSource = "utm_source=";
            if (param.startsWith(prefixUtmSource)) {
                String utmSource = param.substring(prefixUtmSource.length());
                if (utmSource != null) {
                    SharedPreferences pref = context.getSharedPreferences(Consts.INSTALL_REFERRER_PREF,
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    // Clearing first leaves the preference file holding only the latest source,
                    // dropping any earlier values.
                    editor.clear();
                    // The key is the prefix without its trailing '=', i.e. "utm_source". A bare
                    // "utm_source=" stores an empty string.
                    editor.putString(prefixUtmSource.substring(0, prefixUtmSource.length()-1), utmSource);
                    Log.e(Consts.LogTag, prefixUtmSource + utmSource);
                    editor.apply();
                }
                return;
            }
        }
    }

    private class BackgroundThread implements Runnable {
        private Context mContext;
        private Intent mIntent = null;
        private String mOurReceiverClassName = null;

        public BackgroundThread(Context a_context, Intent a_intent, String a_our_receiver_classname) {
            mContext = a_context;
            mIntent = a_intent;
            mOurReceiverClassName = a_our_receiver_classname;
        }

        @Override
        public void run() {
            PackageManager pm = mContext.getPackageManager();
            List<ResolveInfo> receivers = pm.queryBroadcastReceivers(new Intent("com.android.vending.INSTALL_REFERRER"), 0);
            for (ResolveInfo info : receivers) {
                final String incomeAction = mIntent.getAction();

                // A receiver is forwarded the intent only if it belongs to this package, the
                // incoming action is the install-referrer action, and it is not this class.
                if (info.activityInfo.packageName.equals(mContext.getPackageName()) &&
                        "com.android.vending.INSTALL_REFERRER".equals(incomeAction) &&
                        !mOurReceiverClassName.equals(info.activityInfo.name)) {
                    Log.i(Consts.LogTag, "trigger onReceive: class: " + info.activityInfo.name);
                    try {
                        // Each receiver is created by reflection with its no-argument constructor
                        // and gets the original context and intent. Catching Throwable keeps one
                        // failing receiver from stopping the rest of the loop.
                        BroadcastReceiver receiver = (BroadcastReceiver)Class.forName(info.activityInfo.name).newInstance();
                        receiver.onReceive(mContext, mIntent);
                    } catch (Throwable e) {
                        Log.e(Consts.LogTag, "error in BroadcastReceiver " + info.activityInfo.name, e);
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
