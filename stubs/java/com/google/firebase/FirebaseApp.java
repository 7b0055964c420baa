// Stand-in for the Firebase SDK: no call of the project's code names this class. It holds the
// application context that the other Firebase stand-ins take from the calls that pass one
// (FirebaseAnalytics.getInstance(Context), FirebaseMessagingService's own start), for their
// getInstance() calls that take none. Until then it holds none.
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {
    private static Context sContext;

    private FirebaseApp() {
    }

    /**
     * Not part of FirebaseApp, which is set up by initializeApp and gives its context through
     * getApplicationContext.
     */
    public static synchronized void remember(Context context) {
        sContext = context.getApplicationContext();
    }

    public static synchronized Context context() {
        return sContext;
    }
}
