// Stand-in for Firebase Cloud Messaging: the push token is made here (a random UUID) and kept in
// SharedPreferences. When a new one is made, the app's messaging service (the one declared for
// com.google.firebase.MESSAGING_EVENT) is started with it, so its onNewToken hears of it. It uses
// the application context that FirebaseApp holds; without one the task fails.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {
    static final String TAG = "FirebaseMessaging";
    private static FirebaseMessaging sInstance;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null) sInstance = new FirebaseMessaging();
        return sInstance;
    }

    public synchronized Task<String> getToken() {
        Context context = FirebaseApp.context();
        if (context == null) return Tasks.forException(new IllegalStateException("no application context yet"));
        SharedPreferences prefs = context.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            // A random UUID that no server knows, so nothing can be pushed to it; FCM gives a
            // registration token from its servers.
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
            Log.i(TAG, "new token " + token);
            context.startService(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                    .setPackage(context.getPackageName())
                    .putExtra(FirebaseMessagingService.EXTRA_NEW_TOKEN, token));
        }
        Log.i(TAG, "getToken -> " + token);
        return Tasks.forResult(token);
    }
}
