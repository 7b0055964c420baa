// Stand-in for Google sign-in (play-services-auth): reads the outcome of the sign-in screen from its result Intent.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {
    /**
     * Success when the result Intent carries an account id; the account is then stored as the
     * signed-in one. Otherwise the status code the Intent carries, or canceled when it has none.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String accountId = data != null ? data.getStringExtra(GoogleSignInClient.EXTRA_ACCOUNT_ID) : null;
        Log.i(GoogleSignIn.TAG, "getSignInResultFromIntent " + (data != null ? data.getExtras() : null));
        if (accountId == null || accountId.isEmpty()) {
            int code = data != null ? data.getIntExtra(GoogleSignInClient.EXTRA_STATUS_CODE, Status.RESULT_CANCELED.getStatusCode())
                    : Status.RESULT_CANCELED.getStatusCode();
            return new GoogleSignInResult(null, new Status(code));
        }
        GoogleSignIn.prefs(GoogleSignIn.sContext).edit()
                .putString(GoogleSignInClient.EXTRA_ACCOUNT_ID, accountId)
                .putString(GoogleSignInClient.EXTRA_DISPLAY_NAME, data.getStringExtra(GoogleSignInClient.EXTRA_DISPLAY_NAME))
                .apply();
        return new GoogleSignInResult(GoogleSignIn.account(accountId), Status.RESULT_SUCCESS);
    }
}
