// Stand-in for the Tapjoy SDK: an offerwall placement. The network always fills: a request makes the
// content ready; showing it shows and dismisses it (the user leaves the wall). Callbacks run on the main looper.
package com.tapjoy;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class TJPlacement {
    private final String mName;
    private final TJPlacementListener mListener;
    private volatile boolean mContentReady;

    TJPlacement(String name, TJPlacementListener listener) {
        mName = name;
        mListener = listener;
    }

    public void requestContent() {
        Log.i(Tapjoy.TAG, "requestContent " + mName);
        new Handler(Looper.getMainLooper()).post(() -> {
            mContentReady = true;
            mListener.onRequestSuccess(this);
            mListener.onContentReady(this);
        });
    }

    public boolean isContentReady() {
        return mContentReady;
    }

    public void showContent() {
        Log.i(Tapjoy.TAG, "showContent " + mName + " ready=" + mContentReady);
        if (!mContentReady) return;
        mContentReady = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            mListener.onContentShow(this);
            mListener.onContentDismiss(this);
        });
    }
}
