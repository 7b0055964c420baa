// Stand-in for the Odnoklassniki SDK: sign-in and posting open outside screens for result, whose result Intents
// carry the session or the post; the session is kept in preferences until clearTokens.
package ru.ok.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import ru.ok.android.sdk.util.OkAuthType;

public class Odnoklassniki {
    public static final String TAG = "OK";
    public static final String ACTION_AUTHORIZE = "ru.ok.android.sdk.AUTHORIZE";
    public static final String ACTION_POST = "ru.ok.android.sdk.POST";
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_REDIRECT_URI = "redirect_uri";
    public static final String EXTRA_AUTH_TYPE = "auth_type";
    public static final String EXTRA_SCOPES = "scopes";
    public static final String EXTRA_ATTACHMENT = "attachment";
    public static final String EXTRA_USER_TEXT_ENABLED = "user_text_enabled";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_SESSION_SECRET_KEY = "session_secret_key";
    public static final String EXTRA_ERROR = "error";
    public static final int REQUEST_AUTH = 0x6F10;
    public static final int REQUEST_POST = 0x6F11;

    private final String appId;
    private final SharedPreferences prefs;

    private Odnoklassniki(Context context, String appId) {
        this.appId = appId;
        this.prefs = context.getApplicationContext().getSharedPreferences("ru.ok.android.sdk", Context.MODE_PRIVATE);
    }

    public static Odnoklassniki createInstance(Context context, String appId, String appKey) {
        // The appKey argument is ignored, and every call makes a new instance, where the real SDK
        // keeps the key and one shared instance.
        Log.i(TAG, "createInstance " + appId);
        return new Odnoklassniki(context, appId);
    }

    public void requestAuthorization(Activity activity, String redirectUri, OkAuthType authType, String[] scopes) {
        Log.i(TAG, "requestAuthorization " + redirectUri + " " + authType);
        Intent intent = new Intent(ACTION_AUTHORIZE);
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_REDIRECT_URI, redirectUri);
        intent.putExtra(EXTRA_AUTH_TYPE, authType.name());
        intent.putExtra(EXTRA_SCOPES, scopes);
        activity.startActivityForResult(intent, REQUEST_AUTH);
    }

    public String getMAccessToken() {
        return prefs.getString(EXTRA_ACCESS_TOKEN, null);
    }

    public String getMSessionSecretKey() {
        return prefs.getString(EXTRA_SESSION_SECRET_KEY, null);
    }

    public void clearTokens() {
        Log.i(TAG, "clearTokens");
        prefs.edit().remove(EXTRA_ACCESS_TOKEN).remove(EXTRA_SESSION_SECRET_KEY).commit();
    }

    public void performPosting(Activity activity, String attachment, boolean userTextEnabled, Map<String, String> args) {
        Log.i(TAG, "performPosting " + attachment + " userTextEnabled=" + userTextEnabled + " args=" + args);
        Intent intent = new Intent(ACTION_POST);
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_ACCESS_TOKEN, getMAccessToken());
        intent.putExtra(EXTRA_ATTACHMENT, attachment);
        intent.putExtra(EXTRA_USER_TEXT_ENABLED, userTextEnabled);
        if (args != null) {
            for (Map.Entry<String, String> arg : args.entrySet()) {
                intent.putExtra(arg.getKey(), arg.getValue());
            }
        }
        activity.startActivityForResult(intent, REQUEST_POST);
    }

    public boolean isActivityRequestOAuth(int requestCode) {
        return requestCode == REQUEST_AUTH;
    }

    public boolean isActivityRequestViral(int requestCode) {
        return requestCode == REQUEST_POST;
    }

    public void onAuthActivityResult(int requestCode, int resultCode, Intent data, OkAuthListener listener) {
        String token = data != null ? data.getStringExtra(EXTRA_ACCESS_TOKEN) : null;
        String secret = data != null ? data.getStringExtra(EXTRA_SESSION_SECRET_KEY) : null;
        Log.i(TAG, "onAuthActivityResult result=" + resultCode + (token != null ? " with a token" : ""));
        if (resultCode == Activity.RESULT_OK && token != null && secret != null) {
            prefs.edit().putString(EXTRA_ACCESS_TOKEN, token).putString(EXTRA_SESSION_SECRET_KEY, secret).commit();
            listener.onSuccess(toJson(data.getExtras()));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel(errorOf(data, resultCode));
        } else {
            listener.onError(errorOf(data, resultCode));
        }
    }

    public void onActivityResultResult(int requestCode, int resultCode, Intent data, OkListener listener) {
        Log.i(TAG, "onActivityResultResult result=" + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            listener.onSuccess(toJson(data != null ? data.getExtras() : null));
        } else {
            listener.onError(errorOf(data, resultCode));
        }
    }

    private static String errorOf(Intent data, int resultCode) {
        String error = data != null ? data.getStringExtra(EXTRA_ERROR) : null;
        return error != null ? error : "result " + resultCode;
    }

    private static JSONObject toJson(Bundle extras) {
        JSONObject json = new JSONObject();
        if (extras != null) {
            for (String key : extras.keySet()) {
                try {
                    json.put(key, JSONObject.wrap(extras.get(key)));
                } catch (JSONException e) {
                    Log.e(TAG, "toJson " + key + ": " + e);
                }
            }
        }
        return json;
    }
}
