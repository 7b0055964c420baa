// Stand-in for Google sign-in (play-services-auth): clients and the stored signed-in account.
// GoogleSignInAccount and GoogleSignInOptions are the real classes from play-services-base.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public final class GoogleSignIn {
    /** Log tag of the sign-in and Play Games stand-ins; also the name of their preferences file. */
    public static final String TAG = "PlayGames";

    static Context sContext;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        Log.i(TAG, "getClient scopes " + options.getScopes());
        sContext = context.getApplicationContext();
        return new GoogleSignInClient(sContext);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String accountId = prefs(context).getString(GoogleSignInClient.EXTRA_ACCOUNT_ID, null);
        return accountId != null ? account(accountId) : null;
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    static GoogleSignInAccount account(String accountId) {
        return GoogleSignInAccount.fromAccount(new Account(accountId, "com.google"));
    }
}
