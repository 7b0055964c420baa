// Stand-in for Play Games: the current player comes from the stored signed-in account.
package com.google.android.gms.games;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    private final Context mContext;
    private final GoogleSignInAccount mAccount;

    PlayersClient(Context context, GoogleSignInAccount account) {
        mContext = context;
        mAccount = account;
    }

    public Task<Player> getCurrentPlayer() {
        Log.i(Games.TAG, "getCurrentPlayer " + mAccount.getEmail());
        ApiException error = Games.notSignedIn(mContext, mAccount);
        if (error != null) {
            return Tasks.forException(error);
        }
        // The player id here is the account's email; Play Games gives each player an id of its
        // own.
        return Tasks.forResult(new Player(mAccount.getEmail(),
                Games.prefs(mContext).getString(GoogleSignInClient.EXTRA_DISPLAY_NAME, null)));
    }
}
