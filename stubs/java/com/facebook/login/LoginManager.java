// Stand-in for the Facebook SDK: login opens an outside sign-in screen for result; its result Intent carries the token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final String ACTION_SIGN_IN = "com.facebook.login.SIGN_IN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final int REQUEST_CODE = 0xFB10;

    private static LoginManager sInstance;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String token = data != null ? data.getStringExtra(EXTRA_ACCESS_TOKEN) : null;
                if (resultCode == Activity.RESULT_CANCELED) {
                    Log.i(CallbackManagerImpl.TAG, "login cancelled");
                    callback.onCancel();
                } else if (resultCode == Activity.RESULT_OK && token != null) {
                    AccessToken.setCurrentAccessToken(new AccessToken(token, data.getStringExtra(EXTRA_USER_ID)));
                    callback.onSuccess(new LoginResult());
                } else {
                    Log.i(CallbackManagerImpl.TAG, "login failed, result " + resultCode);
                    callback.onError(new FacebookException("Login failed: result " + resultCode + (token == null ? ", no access token" : "")));
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.i(CallbackManagerImpl.TAG, "logInWithReadPermissions " + permissions);
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        // Any activity that answers ACTION_SIGN_IN acts as the sign-in screen, whereas the real
        // SDK signs in through the Facebook app or a web dialog.
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        Log.i(CallbackManagerImpl.TAG, "logOut");
        AccessToken.setCurrentAccessToken(null);
    }
}
