// Stand-in for Google sign-in (play-services-auth): silent sign-in from the stored account, the sign-in
// screen's Intent (its result Intent carries the account in EXTRA_ACCOUNT_ID / EXTRA_DISPLAY_NAME), sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";
    public static final String EXTRA_ACCOUNT_ID = "account_id";
    public static final String EXTRA_DISPLAY_NAME = "display_name";
    /** Status code of a failed sign-in; a result without account or code is a cancel. */
    public static final String EXTRA_STATUS_CODE = "status_code";

    private final Context mContext;

    GoogleSignInClient(Context context) {
        mContext = context;
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mContext);
        Log.i(GoogleSignIn.TAG, "silentSignIn " + (account != null ? account.getEmail() : "no account"));
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult(account);
    }

    public Intent getSignInIntent() {
        Log.i(GoogleSignIn.TAG, "getSignInIntent");
        return new Intent(ACTION_SIGN_IN);
    }

    public Task<Void> signOut() {
        Log.i(GoogleSignIn.TAG, "signOut");
        GoogleSignIn.prefs(mContext).edit().remove(EXTRA_ACCOUNT_ID).remove(EXTRA_DISPLAY_NAME).apply();
        return Tasks.forResult(null);
    }
}
