// Stand-in for Firebase Installations: the installation's auth token is made here (a random
// UUID) and kept in SharedPreferences; delete drops it, a forced refresh makes a new one. It uses
// the application context that FirebaseApp holds; without one the tasks fail.
package com.google.firebase.installations;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstallations {
    private static final String TAG = "FirebaseInstallations";
    private static final String KEY_TOKEN = "token";
    private static FirebaseInstallations sInstance;

    private FirebaseInstallations() {
    }

    public static synchronized FirebaseInstallations getInstance() {
        if (sInstance == null) sInstance = new FirebaseInstallations();
        return sInstance;
    }

    public synchronized Task<InstallationTokenResult> getToken(boolean forceRefresh) {
        Context context = FirebaseApp.context();
        if (context == null) return Tasks.forException(new IllegalStateException("no application context yet"));
        SharedPreferences prefs = context.getSharedPreferences("firebase_installations", Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null || forceRefresh) {
            // A random UUID with no expiry; Firebase Installations gives a server-issued auth
            // token that expires and is refreshed.
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        Log.i(TAG, "getToken(" + forceRefresh + ") -> " + token);
        return Tasks.forResult(new InstallationTokenResult(token));
    }

    public synchronized Task<Void> delete() {
        Context context = FirebaseApp.context();
        if (context == null) return Tasks.forException(new IllegalStateException("no application context yet"));
        context.getSharedPreferences("firebase_installations", Context.MODE_PRIVATE).edit().remove(KEY_TOKEN).apply();
        Log.i(TAG, "delete");
        return Tasks.forResult(null);
    }
}
