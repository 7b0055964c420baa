// Stand-in for Play Games: unlocked achievements are kept locally; the achievements screen's Intent
// lists them in EXTRA_UNLOCKED.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class AchievementsClient {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final String EXTRA_UNLOCKED = "unlocked";

    private final Context mContext;
    private final GoogleSignInAccount mAccount;

    AchievementsClient(Context context, GoogleSignInAccount account) {
        mContext = context;
        mAccount = account;
    }

    private Set<String> unlocked() {
        return Games.prefs(mContext).getStringSet(Games.key(mAccount, "achievements", "unlocked"), new HashSet<String>());
    }

    /**
     * Unlocks go to a local per-account preferences set, not to the Play Games servers, and are
     * dropped without error when not signed in.
     */
    public void unlock(String id) {
        Log.i(Games.TAG, "unlock " + id);
        if (Games.notSignedIn(mContext, mAccount) != null) {
            return;
        }
        Set<String> unlocked = new HashSet<>(unlocked());
        unlocked.add(id);
        Games.prefs(mContext).edit().putStringSet(Games.key(mAccount, "achievements", "unlocked"), unlocked).apply();
    }

    public Task<Intent> getAchievementsIntent() {
        Log.i(Games.TAG, "getAchievementsIntent");
        ApiException error = Games.notSignedIn(mContext, mAccount);
        if (error != null) {
            return Tasks.forException(error);
        }
        // The Intent itself lists the unlocked ids, whereas the real one opens the Play Games
        // screen.
        return Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS)
                .putStringArrayListExtra(EXTRA_UNLOCKED, new ArrayList<>(unlocked())));
    }
}
