/*
 * Wraps the Odnoklassniki SDK for login, posting and logout and reports login results to native
 * code through NativeEngine. Init must run first because the methods that call the SDK use the
 * static instance it creates. RequestAuthorization sets MainActivity's in-progress flag, and the
 * flag is cleared on success, error, cancel or a request that throws. onActivityResult routes
 * activity results by request code to the auth or posting listener.
 */
package com.prirorel.android;

import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ok.android.sdk.Odnoklassniki;
import ru.ok.android.sdk.OkAuthListener;
import ru.ok.android.sdk.OkListener;
import ru.ok.android.sdk.util.OkAuthType;

public class BLOdnoklassniki {
    public static void Init() {
        Log.i(Consts.LogTag, "BLOdnoklassniki::Init");
        // Kept in a static field that every later SDK call here uses.
        m_odnoklassniki = Odnoklassniki.createInstance(MainActivity.mSingleton, Consts.OK_APP_ID, Consts.OK_APP_KEY);
    }

    public static void RequestAuthorization(String[] scope) {
        // Set before the request so MainActivity sees a login in progress; the catch below clears
        // it and reports the finished login, as onFail does.
        MainActivity.mOKLoginInProgress = true;
        try {
            m_odnoklassniki.requestAuthorization(MainActivity.mSingleton, "okYOUR_OK_APP_ID://authorize", OkAuthType.ANY, scope);
        } catch (Exception e) {
            Log.e(Consts.LogTag, "OK RequestAuthorization: ", e);
            MainActivity.mOKLoginInProgress = false;
            NativeEngine.OKLoginFinished();
        }
    }

    /**
     * Hands a token pair the SDK already holds to native code; if either value is null or empty,
     * nothing is sent.
     */
    public static void TryLoadCachedSession() {
        String accessToken = m_odnoklassniki.getMAccessToken();
        String sessionSecretKey = m_odnoklassniki.getMSessionSecretKey();
        if (accessToken == null || accessToken.isEmpty() || sessionSecretKey == null || sessionSecretKey.isEmpty())
            return;

        NativeEngine.OKTransferToken(accessToken, sessionSecretKey);
    }

    public static void Logout() {
        m_odnoklassniki.clearTokens();
    }

    public static void PerformPosting(String message) {
        m_odnoklassniki.performPosting(MainActivity.mSingleton, message, true, null);
    }

    public static void asyncReportStats(String statsReportString) {
    }

    /**
     * Builds a new listener on each call; onError and onCancel both go through onFail, which
     * clears the in-progress flag and reports the finished login without passing the message on.
     */
    public static OkAuthListener GetAuthListener() {
        return new OkAuthListener() {
            @Override
            public void onSuccess(JSONObject json) {
                MainActivity.mOKLoginInProgress = false;
                try {
                    String accessToken = json.getString("access_token");
                    String sessionSecretKey = json.getString("session_secret_key");

                    NativeEngine.OKTransferToken(accessToken, sessionSecretKey);
                    NativeEngine.OKLoginFinished();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                onFail(error);
            }

            @Override
            public void onCancel(String error) {
                onFail(error);
            }

            private void onFail(String message) {
                MainActivity.mOKLoginInProgress = false;
                NativeEngine.OKLoginFinished();
            }
        };
    }

    /**
     * Only logs the posting result; nothing is reported to native code.
     */
    public static OkListener GetViralListener() {
        return new OkListener() {
            @Override
            public void onSuccess(JSONObject json) {
                Log.i(Consts.LogTag, "PerformPosting - onSuccess: " + json.toString());
            }

            @Override
            public void onError(String error) {
                Log.i(Consts.LogTag, "PerformPosting - onError: " + error);
            }
        };
    }

    /**
     * Request codes that the SDK claims for neither auth nor posting are ignored.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (m_odnoklassniki.isActivityRequestOAuth(requestCode)) {
            m_odnoklassniki.onAuthActivityResult(requestCode, resultCode, data, GetAuthListener());
        } else if (m_odnoklassniki.isActivityRequestViral(requestCode)) {
            m_odnoklassniki.onActivityResultResult(requestCode, resultCode, data, GetViralListener());
        }
    }

    private static Odnoklassniki m_odnoklassniki;
}
