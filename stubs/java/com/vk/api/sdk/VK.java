// Stand-in for the VK SDK: login opens an outside sign-in screen for result, whose result Intent carries the session;
// the session is kept in preferences until logout, and API commands run against it.
package com.vk.api.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.internal.ApiCommand;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VK {
    public static final String TAG = "VK";
    public static final String ACTION_LOGIN = "com.vk.api.sdk.LOGIN";
    public static final String EXTRA_SCOPES = "scopes";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final int REQUEST_CODE = 0x5642;

    private static final String API_VERSION = "5.131";
    private static final List<VKTokenExpiredHandler> sTokenExpiredHandlers = new ArrayList<>();
    private static SharedPreferences sPrefs;
    private static final VKApiManager sApiManager = new VKApiManager();

    static SharedPreferences initialize(Context context) {
        Log.i(TAG, "initialize");
        sPrefs = context.getSharedPreferences("com.vk.api.sdk", Context.MODE_PRIVATE);
        return sPrefs;
    }

    public static void addTokenExpiredHandler(VKTokenExpiredHandler handler) {
        Log.i(TAG, "addTokenExpiredHandler");
        sTokenExpiredHandlers.add(handler);
    }

    public static String getApiVersion() {
        return API_VERSION;
    }

    public static void login(Activity activity, Collection<VKScope> scopes) {
        Log.i(TAG, "login " + scopes);
        ArrayList<String> names = new ArrayList<>();
        for (VKScope scope : scopes) {
            names.add(scope.name().toLowerCase());
        }
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_SCOPES, names);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void logout() {
        Log.i(TAG, "logout");
        sPrefs.edit().remove(EXTRA_USER_ID).remove(EXTRA_ACCESS_TOKEN).remove(EXTRA_EMAIL).commit();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data, VKAuthCallback callback) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        String token = data != null ? data.getStringExtra(EXTRA_ACCESS_TOKEN) : null;
        Log.i(TAG, "onActivityResult result=" + resultCode + (token != null ? " with a token" : ""));
        if (resultCode == Activity.RESULT_OK && token != null && data.hasExtra(EXTRA_USER_ID)) {
            VKAccessToken session = new VKAccessToken(data.getIntExtra(EXTRA_USER_ID, 0), token, data.getStringExtra(EXTRA_EMAIL));
            sPrefs.edit().putInt(EXTRA_USER_ID, session.getUserId()).putString(EXTRA_ACCESS_TOKEN, token)
                    .putString(EXTRA_EMAIL, session.getEmail()).commit();
            callback.onLogin(session);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onLoginFailed(VKAuthCallback.AUTH_CANCELED);
        } else {
            callback.onLoginFailed(data != null ? data.getIntExtra(EXTRA_ERROR_CODE, 0) : 0);
        }
    }

    public static <T> void execute(final ApiCommand<T> command, final VKApiCallback<T> callback) {
        // The command itself runs on the main looper here, where the real SDK runs it on a network
        // thread and only delivers the callback on the main thread.
        Log.i(TAG, "execute " + command.getClass().getSimpleName());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                T result;
                try {
                    result = command.onExecute(sApiManager);
                } catch (Exception e) {
                    Log.i(TAG, command.getClass().getSimpleName() + " failed: " + e.getMessage());
                    callback.fail(e);
                    return;
                }
                Log.i(TAG, command.getClass().getSimpleName() + " result " + result);
                callback.success(result);
            }
        });
    }

    // The signed-in session, or null when there is none.
    static VKAccessToken getSession() {
        String token = sPrefs.getString(EXTRA_ACCESS_TOKEN, null);
        if (token == null) {
            return null;
        }
        return new VKAccessToken(sPrefs.getInt(EXTRA_USER_ID, 0), token, sPrefs.getString(EXTRA_EMAIL, null));
    }

    static SharedPreferences getPrefs() {
        return sPrefs;
    }

    static void tokenExpired() {
        for (VKTokenExpiredHandler handler : sTokenExpiredHandlers) {
            handler.onTokenExpired();
        }
    }
}
