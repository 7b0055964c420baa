// Stand-in for the Facebook SDK: the signed-in session's token, kept in memory for the process.
package com.facebook;

import android.util.Log;

public final class AccessToken {
    private static AccessToken sCurrent;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        Log.i(CallbackManagerImpl.TAG, "current access token " + (accessToken != null ? "set for user " + accessToken.userId : "cleared"));
        sCurrent = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
