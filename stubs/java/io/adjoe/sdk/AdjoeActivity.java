// Stand-in for the Adjoe SDK: the offerwall screen. It has no offers, so it opens and the user leaves it
// at once; the offerwall listener hears both.
package io.adjoe.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class AdjoeActivity extends Activity {
    static final String TYPE = "offerwall";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(Adjoe.TAG, "offerwall opened");
        if (Adjoe.sOfferwallListener != null) Adjoe.sOfferwallListener.onOfferwallOpened(TYPE);
        finish();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        Log.i(Adjoe.TAG, "offerwall closed");
        if (Adjoe.sOfferwallListener != null) Adjoe.sOfferwallListener.onOfferwallClosed(TYPE);
    }
}
