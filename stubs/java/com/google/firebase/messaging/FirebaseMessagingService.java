// Stand-in for Firebase Cloud Messaging: the service that receives pushes. Each start carries
// either a new token (extra EXTRA_NEW_TOKEN, sent by FirebaseMessaging) for onNewToken, or a push
// whose string extras are its data, as the system delivers it, for onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.firebase.FirebaseApp;

public class FirebaseMessagingService extends Service {
    static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    static final String EXTRA_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.remember(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String token = intent.getStringExtra(EXTRA_NEW_TOKEN);
        if (token != null) {
            Log.i(FirebaseMessaging.TAG, "onNewToken " + token);
            onNewToken(token);
        } else {
            // Any start without a new token is taken as a push; FCM also delivers notices of
            // deleted messages, to onDeletedMessages, which this stub never calls.
            RemoteMessage message = new RemoteMessage(intent.getExtras());
            Log.i(FirebaseMessaging.TAG, "onMessageReceived " + message.getData());
            onMessageReceived(message);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
