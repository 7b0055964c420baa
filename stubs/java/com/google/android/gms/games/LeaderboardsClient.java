// Stand-in for Play Games: the player's best score per leaderboard is kept locally; the leaderboard
// screen's Intent carries the leaderboard id and that score.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";
    public static final String EXTRA_SCORE = "score";

    private final Context mContext;
    private final GoogleSignInAccount mAccount;

    LeaderboardsClient(Context context, GoogleSignInAccount account) {
        mContext = context;
        mAccount = account;
    }

    public void submitScore(String leaderboardId, long score) {
        Log.i(Games.TAG, "submitScore " + leaderboardId + " " + score);
        if (Games.notSignedIn(mContext, mAccount) != null) {
            return;
        }
        SharedPreferences prefs = Games.prefs(mContext);
        String key = Games.key(mAccount, "score", leaderboardId);
        // Only a higher score replaces the kept one; Play Games leaderboards can also be set so
        // that a lower score is better, which this stub does not know of.
        if (!prefs.contains(key) || prefs.getLong(key, 0) < score) {
            prefs.edit().putLong(key, score).apply();
        }
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        Log.i(Games.TAG, "getLeaderboardIntent " + leaderboardId);
        ApiException error = Games.notSignedIn(mContext, mAccount);
        if (error != null) {
            return Tasks.forException(error);
        }
        Intent intent = new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        String key = Games.key(mAccount, "score", leaderboardId);
        if (Games.prefs(mContext).contains(key)) {
            intent.putExtra(EXTRA_SCORE, Games.prefs(mContext).getLong(key, 0));
        }
        return Tasks.forResult(intent);
    }
}
