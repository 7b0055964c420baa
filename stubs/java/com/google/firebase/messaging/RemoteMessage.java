// Stand-in for Firebase Cloud Messaging: a push; its data are the string extras it arrived with.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Only data here; FCM's RemoteMessage also gives the sender, the message id and the notification
 * payload.
 */
public class RemoteMessage {
    private final Map<String, String> mData = new HashMap<>();

    RemoteMessage(Bundle extras) {
        if (extras == null) return;
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String) mData.put(key, (String) value);
        }
    }

    public Map<String, String> getData() {
        return mData;
    }
}
