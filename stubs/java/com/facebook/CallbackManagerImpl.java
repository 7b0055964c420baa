// Stand-in for the Facebook SDK: the CallbackManager that login and share register their result handlers with.
package com.facebook;

import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;

public final class CallbackManagerImpl implements CallbackManager {
    public static final String TAG = "Facebook";

    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    private final SparseArray<Callback> callbacks = new SparseArray<>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        Log.i(TAG, "onActivityResult request=" + requestCode + " result=" + resultCode);
        // This returns true whenever a handler is registered, whereas the real manager returns the
        // handler's own answer.
        callback.onActivityResult(resultCode, data);
        return true;
    }
}
