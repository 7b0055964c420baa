// Stand-in for Play Games: the clients of a signed-in account. Their data is kept in this app's
// preferences, per account, so it stays after sign-out and a restart.
package com.google.android.gms.games;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public final class Games {
    static final String TAG = GoogleSignIn.TAG;

    private Games() {
    }

    public static AchievementsClient getAchievementsClient(Context context, GoogleSignInAccount account) {
        Log.i(TAG, "getAchievementsClient " + account.getEmail());
        return new AchievementsClient(context.getApplicationContext(), account);
    }

    public static LeaderboardsClient getLeaderboardsClient(Context context, GoogleSignInAccount account) {
        Log.i(TAG, "getLeaderboardsClient " + account.getEmail());
        return new LeaderboardsClient(context.getApplicationContext(), account);
    }

    public static SnapshotsClient getSnapshotsClient(Context context, GoogleSignInAccount account) {
        Log.i(TAG, "getSnapshotsClient " + account.getEmail());
        return new SnapshotsClient(context.getApplicationContext(), account);
    }

    public static PlayersClient getPlayersClient(Context context, GoogleSignInAccount account) {
        Log.i(TAG, "getPlayersClient " + account.getEmail());
        return new PlayersClient(context.getApplicationContext(), account);
    }

    static SharedPreferences prefs(Context context) {
        // All accounts share this one preference file, so the data stays on this device only; Play
        // Games keeps it on its servers, where it follows the player to other devices.
        return context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    /** Preference key of a value kept for the account. */
    static String key(GoogleSignInAccount account, String kind, String name) {
        return account.getEmail() + "/" + kind + "/" + name;
    }

    /** Null while the account is the signed-in one; else the error the client's calls fail with. */
    static ApiException notSignedIn(Context context, GoogleSignInAccount account) {
        String signedIn = prefs(context).getString(GoogleSignInClient.EXTRA_ACCOUNT_ID, null);
        if (account.getEmail().equals(signedIn)) {
            return null;
        }
        return new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED));
    }
}
