/*
 * Defines what a game-services backend must provide: sign-in state, player profile, achievements,
 * leaderboards and saves. It also has hooks named after the activity's resume, pause and result
 * callbacks.
 */
package com.prirorel.android;

import android.content.Intent;

/**
 * Interface to support Play Games Services
 */
public interface PlayServicesInteface {

    public boolean IsLoggedIn();
    public boolean IsAvailable();

    /**
     * The silent flag selects between sign-in with and without user interaction.
     */
    public void Login(boolean silent);
    public void signInSilently();
    public void SignOut();

    public String GetPlayerName();
    public String GetPlayerAvatarUrl();

    public void ShowAchievements();
    /**
     * numSteps lets an implementation treat the achievement as incremental.
     */
    public void UnlockAchievement(String achievementID, int numSteps);

    public void ShowLeaderboard();
    public void SubmitLeaderboardScore(String leaderboardID, long score);

    public void onResume();
    public void onPause();
    /**
     * Carries the request code, result code and data intent for an activity result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent);

    public void LoadSave();
    public void WriteSave(String name);

}
