// Stand-in for the Adjoe SDK: init succeeds on the main looper for a non-empty app hash; the offerwall
// is the stand-in's own AdjoeActivity, to be had once initialised. An ":adjoe" process is the offerwall's.
package io.adjoe.sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Init reports, on the main looper, an error for a null or empty hash, else sets the static flag
 * gating canShowOfferwall and getOfferwallIntent; the static listener is what AdjoeActivity
 * notifies.
 */
public class Adjoe {
    static final String TAG = "Adjoe";

    private static volatile boolean sInitialized;
    static volatile AdjoeOfferwallListener sOfferwallListener;

    public static class Options {
        String mUserId;

        public Options setUserId(String userId) {
            mUserId = userId;
            return this;
        }
    }

    public static void init(Context context, String appHash, Options options, AdjoeInitialisationListener listener) {
        Log.i(TAG, "init " + appHash + " user=" + options.mUserId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appHash == null || appHash.isEmpty()) {
                listener.onInitialisationError(new AdjoeException("no app hash"));
                return;
            }
            sInitialized = true;
            listener.onInitialisationFinished();
        });
    }

    public static void setOfferwallListener(AdjoeOfferwallListener listener) {
        sOfferwallListener = listener;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static boolean canShowOfferwall(Context context) {
        return sInitialized;
    }

    public static Intent getOfferwallIntent(Context context) throws AdjoeException {
        Log.i(TAG, "getOfferwallIntent initialized=" + sInitialized);
        if (!sInitialized) throw new AdjoeException("not initialised");
        return new Intent(context, AdjoeActivity.class);
    }

    public static boolean isAdjoeProcess() {
        String process = Application.getProcessName();
        return process != null && process.endsWith(":adjoe");
    }
}
