// Stand-in for Firebase Crashlytics: keeps the user id and custom keys, logs recorded exceptions
// with them, and tells whether the previous run ended in an uncaught exception. Its first use
// installs a default uncaught-exception handler that marks the run as crashed, ends it (the next
// getInstance() starts a new run) and passes the exception on. No call before
// didCrashOnPreviousExecution() passes a Context, so the mark is kept in memory, not on disk.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static FirebaseCrashlytics sInstance;
    private static boolean sCrashed;

    static {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> {
            Log.e(TAG, "uncaught exception in " + thread.getName() + ", the run ends", ex);
            synchronized (FirebaseCrashlytics.class) {
                sCrashed = true;
                sInstance = null;
            }
            if (previous != null) previous.uncaughtException(thread, ex);
        });
    }

    private final boolean mCrashedBefore;
    private final Map<String, String> mKeys = new HashMap<>();
    private String mUserId;

    private FirebaseCrashlytics(boolean crashedBefore) {
        mCrashedBefore = crashedBefore;
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseCrashlytics(sCrashed);
            sCrashed = false;
        }
        return sInstance;
    }

    public boolean didCrashOnPreviousExecution() {
        Log.i(TAG, "didCrashOnPreviousExecution -> " + mCrashedBefore);
        return mCrashedBefore;
    }

    public synchronized void setUserId(String userId) {
        Log.i(TAG, "setUserId " + userId);
        mUserId = userId;
    }

    public synchronized void setCustomKey(String key, String value) {
        Log.i(TAG, "setCustomKey " + key + " = " + value);
        mKeys.put(key, value);
    }

    public synchronized void recordException(Throwable e) {
        // Only logged; Crashlytics records it as a non-fatal report that is sent later.
        Log.w(TAG, "recordException (user " + mUserId + ", keys " + mKeys + ")", e);
    }
}
