/*
 * Wraps Google sign-in and the Play Games clients, reporting results back through NativeEngine
 * callbacks. Silent or interactive sign-in ends in onConnected, which creates the achievements,
 * leaderboards, snapshots and players clients. onDisconnected sets them to null, and feature
 * methods return early when the client they need is null. Activities started here return through
 * onActivityResult, which routes them by request code. Saved games use the single snapshot named
 * by mSaveName, stored as the bytes of a string, and listeners and dialogs are hosted by
 * MainActivity.mSingleton.
 */
package com.prirorel.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.Calendar;

/**
 * Communication with Google Play Games Services: sign-in, leaderboards, achievements
 * and the Saved Games API.
 * A current {@link GoogleSignInAccount} corresponds to the logged-in player.
 */
public class BLGooglePlayServices {

    /**
     * Set in onConnected and cleared in SignOut; onDisconnected does not change it.
     */
    public boolean mIsConnected = false;
    /**
     * Records whether the current sign-in is interactive: StartSignInIntent sets it, while
     * SignInSilently, SignOut and a successful login result clear it.
     */
    private boolean mConnectInteractive = false;
    /**
     * One name serves both WriteSnapshot and LoadSnapshot, so saves and loads target the same
     * saved game.
     */
    private String mSaveName = "vinlandSnapshot";
    /**
     * Text of the last loaded snapshot; cleared at the start of LoadSnapshot, filled when the read
     * succeeds, then handed to native code on completion.
     */
    private String mSaveInfo = null;
    public String mPlayerAvatarUrl = null;
    public String mPlayerName = null;

    Context mContext;

    /**
     * Memo for IsAvailable: the first call queries Play services and stores the answer, and later
     * calls return the stored value without querying again.
     */
    private boolean mAvailable = false;
    private boolean mAvailableCashed = false;
    private AchievementsClient mAchievementsClient = null;
    private LeaderboardsClient mLeaderboardsClient = null;
    private SnapshotsClient mSnapshotsClient = null;
    private PlayersClient mPlayersClient = null;

    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Sign-in options add the Drive app-folder scope to the default games sign-in, since the Saved
     * Games API stores snapshots there.
     */
    BLGooglePlayServices(Context context) {
        mContext = context;
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestScopes(Drive.SCOPE_APPFOLDER)
                        .build();
        mGoogleSignInClient = GoogleSignIn.getClient(mContext, signInOptions);
    }

    /**
     * The first call compares the availability check with ConnectionResult.SUCCESS, e.g. SUCCESS
     * gives true; every later call returns that same value.
     */
    public boolean IsAvailable() {
        if (!mAvailableCashed) {
            mAvailableCashed = true;
            mAvailable = GoogleApiAvailability
                    .getInstance().isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS;
        }
        return mAvailable;
    }

    /**
     * Signs in without UI; success leads to onConnected and failure to onDisconnected, and neither
     * path calls back into native code here.
     */
    public void SignInSilently() {
        mConnectInteractive = false;
        Log.d(Consts.LogTag, "SignInSilently()");

        mGoogleSignInClient.silentSignIn().addOnCompleteListener(MainActivity.mSingleton,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            Log.d(Consts.LogTag, "SignInSilently(): success");
                            onConnected(task.getResult());

                        } else {
                            Log.d(Consts.LogTag, "SignInSilently(): failure", task.getException());
                            onDisconnected();
                        }
                    }
                });
    }

    /**
     * Flags are cleared first so the state reads disconnected at once; with no cached account it
     * returns before onDisconnected runs, otherwise onDisconnected runs after sign-out whether or
     * not it succeeded.
     */
    public void SignOut() {
        mConnectInteractive = false;
        mIsConnected = false;
        Log.i(Consts.LogTag, "BLGooglePlayServices::SignOut");

        if (!isSignedIn()) {
            Log.w(Consts.LogTag, "signOut() called, but was not signed in!");
            return;
        }

        mGoogleSignInClient.signOut().addOnCompleteListener(MainActivity.mSingleton,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        boolean successful = task.isSuccessful();
                        Log.d(Consts.LogTag, "signOut(): " + (successful ? "success" : "failed"));

                        onDisconnected();
                    }
                });
    }

    /**
     * An existing account is signed out first, and only after that succeeds is the sign-in
     * activity launched; a failed sign-out reports false to native code. The activity result
     * returns under SIGN_IN_ACTIVITY_RESULT_CODE.
     */
    public void StartSignInIntent() {
        Log.i(Consts.LogTag, "BLGooglePlayServices::StartSignInIntent");

        mConnectInteractive = true;

        if (isSignedIn()) {
            mGoogleSignInClient.signOut().addOnCompleteListener(MainActivity.mSingleton,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()){
                            onDisconnected();
                            MainActivity.mSingleton.startActivityForResult(mGoogleSignInClient
                                    .getSignInIntent(), SIGN_IN_ACTIVITY_RESULT_CODE);
                        } else NativeEngine.onGPGSLoginResult(false);
                    }
                }
            );
        } else {
            MainActivity.mSingleton.startActivityForResult(mGoogleSignInClient
                    .getSignInIntent(), SIGN_IN_ACTIVITY_RESULT_CODE);
        }
    }

    /**
     * The score is dropped without a report when not signed in or when the client is null;
     * submitScore here does not wait for or report a result.
     */
    public void SubmitLeaderboardScore(String leaderboardId, int lScore) {
        Log.d(Consts.LogTag, "SubmitLeaderboardScore: " + leaderboardId);
        if (!isSignedIn()) {
            return;
        }

        if (mLeaderboardsClient == null) {
            Log.d(Consts.LogTag, "LeaderboardsClient is disconnected");
            return;
        }

        Log.d(Consts.LogTag, "SubmitLeaderboardScore: " + lScore);
        mLeaderboardsClient.submitScore(leaderboardId, lScore);
    }

    /**
     * The leaderboard id comes from NativeEngine.GetIdentifier; the UI is launched with
     * REQUEST_CODE_LEADERBOARDS so onActivityResult can catch a reconnect-required result.
     */
    public void ShowLeaderboard() {
        if (!isSignedIn()) {
            return;
        }

        if (mLeaderboardsClient == null) {
            Log.d(Consts.LogTag, "LeaderboardsClient is disconnected");
            return;
        }
        String leaderboardId = NativeEngine.GetIdentifier("achiev_id", "MainLeaderboardId");
        mLeaderboardsClient.getLeaderboardIntent(leaderboardId)
            .addOnSuccessListener(new OnSuccessListener<Intent>() {
                @Override
                public void onSuccess(Intent intent) {
                    MainActivity.mSingleton.startActivityForResult(intent, REQUEST_CODE_LEADERBOARDS);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    handleException(e, "There was an issue communicating with leaderboards.");
                }
            });
    }

    /**
     * Guards only on the client being non-null, without the isSignedIn check the leaderboard
     * methods make.
     */
    public void ShowAchievements() {
        if (mAchievementsClient == null) {
            return;
        }
        mAchievementsClient.getAchievementsIntent()
            .addOnSuccessListener(new OnSuccessListener<Intent>() {
                @Override
                public void onSuccess(Intent intent) {
                    MainActivity.mSingleton.startActivityForResult(intent, REQUEST_CODE_ACHIEVEMENTS);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    BLGooglePlayServices.this.handleException(e, "There was an issue communicating with achievements.");
                }
            });
    }

    /**
     * Only exactly 100 unlocks the achievement; any other value, e.g. 50, is logged and otherwise
     * ignored.
     */
    public void UnlockAchievement(String achievementId, int lPercent) {
        Log.d(Consts.LogTag, "UnlockAchievement: " + achievementId);
        if (!isSignedIn()) {
            return;
        }

        Log.d(Consts.LogTag, "UnlockAchievement: %" + lPercent);
        if (lPercent == 100) {
            if (mAchievementsClient != null) {
                mAchievementsClient.unlock(achievementId);
            }
        }
    }

    public void LoadAchievementsState() {

    }

    /**
     * Never returns null: "" when not signed in or before the name lookup finishes, and "???"
     * after a failed lookup.
     */
    public String GetPlayerName() {
        if (!isSignedIn() || mPlayerName == null) {
            return "";
        }
        return mPlayerName;
    }

    /**
     * Clients are created from the account at once, and mIsConnected is set before the
     * asynchronous player lookup fills mPlayerName.
     */
    public void onConnected(GoogleSignInAccount account) {
        Log.i(Consts.LogTag, "onConnected");
        mAchievementsClient = Games.getAchievementsClient(MainActivity.mSingleton, account);
        mLeaderboardsClient = Games.getLeaderboardsClient(MainActivity.mSingleton, account);
        mSnapshotsClient = Games.getSnapshotsClient(MainActivity.mSingleton, account);
        mPlayersClient = Games.getPlayersClient(MainActivity.mSingleton, account);

        mPlayersClient.getCurrentPlayer()
                .addOnCompleteListener(new OnCompleteListener<Player>() {
                    @Override
                    public void onComplete(@NonNull Task<Player> task) {
                        if (task.isSuccessful()) {
                            mPlayerName = task.getResult().getDisplayName();
                        }
                        else {
                            Exception e = task.getException();
                            BLGooglePlayServices.this.handleException(e, "There was an issue communicating with players.");
                            mPlayerName = "???";
                        }
                        Log.d(Consts.LogTag, "player Name = " + mPlayerName) ;
                    }
                });
        mIsConnected = true;
    }

    /**
     * After this, feature methods find null clients and return early; mIsConnected and mPlayerName
     * are left as they were.
     */
    private void onDisconnected() {
        Log.d(Consts.LogTag, "onDisconnected()");

        mAchievementsClient = null;
        mLeaderboardsClient = null;
        mSnapshotsClient = null;
        mPlayersClient = null;
    }

    /**
     * Signed in means Google Sign-In has a cached last account, whether or not onConnected has
     * run.
     */
    private boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(mContext) != null;
    }

    /**
     * resultCode is only logged; the outcome is read from the intent. Success connects and reports
     * true, while an ApiException disconnects, reports false and shows a message box.
     */
    private void onLoginActivityResult(int resultCode, Intent data) {
        Log.i(Consts.LogTag, "BLGooglePlayServices.onLoginActivityResult resultCode = " + resultCode);
        Task<GoogleSignInAccount> task =
                GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            onConnected(account);
            mConnectInteractive = false;

            NativeEngine.onGPGSLoginResult(true);
        } catch (ApiException apiException) {
            String message = apiException.getMessage();
            // Fallback text used when the exception carries no message.
            if (message == null || message.isEmpty()) {
                message = "There was an issue with sign in.  Please try again later.";
            }

            int statusCode = apiException.getStatusCode();
            Log.i(Consts.LogTag, "BLGooglePlayServices.onLoginActivityResult fail, statusCode = " + statusCode);
            onDisconnected();

            NativeEngine.onGPGSLoginResult(false);
            NativeEngine.ShowMessageBoxAsync(message, "Google Play", true, 0);
        }
    }

    /**
     * With no snapshots client, it reports failure and returns null. Otherwise it opens or creates
     * the save, resolving conflicts by longest playtime, and writes pData. If the open fails,
     * getResult in the continuation throws, so the chain fails and the completion listener reports
     * false.
     */
    Task<Void> WriteSnapshot(String pData) {
        // Each call writes its own data; the result is reported once, when the commit has ended.
        if (mSnapshotsClient == null) {
            NativeEngine.onGPGSWriteSaveResult(false);
            return null;
        }

        // Open the saved game using its name.
        return mSnapshotsClient.open(mSaveName, true /* createIfNotFound */,
                        SnapshotsClient.RESOLUTION_POLICY_LONGEST_PLAYTIME)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(Consts.LogTag, "Error while opening Snapshot.", e);
                    }
                }).continueWithTask(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<Void>>() {
                    @Override
                    public Task<Void> then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
                            throws Exception {
                        Snapshot snapshot = task.getResult().getData();
                        Log.i(Consts.LogTag, "Write Snapshot: '" + mSaveName + "'");
                        Log.i(Consts.LogTag, "Snapshot data: '" + pData + "'");

                        // getBytes uses the platform default charset, matching the String decoding
                        // in LoadSnapshot.
                        snapshot.getSnapshotContents().writeBytes(pData.getBytes());

                        // Save the snapshot.
                        SnapshotMetadataChange metadataChange =
                                new SnapshotMetadataChange.Builder()
                                        .setDescription("Modified data at: "
                                                + Calendar.getInstance().getTime())
                                        .build();

                        // The result is the commit's own task.
                        return mSnapshotsClient.commitAndClose(snapshot, metadataChange);
                    }
                }).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        NativeEngine.onGPGSWriteSaveResult(task.isSuccessful());
                    }
                });
    }

    /**
     * Opens without creating, so a missing save fails the open; the failure listener reports its
     * status (-1 if not an ApiException) and the completion listener skips the failed task.
     */
    Task<byte[]> LoadSnapshot() {
        mSaveInfo = null;

        if (mSnapshotsClient == null) {
            return null;
        }

        return mSnapshotsClient.open(mSaveName, false, SnapshotsClient.RESOLUTION_POLICY_LONGEST_PLAYTIME)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(Consts.LogTag, "Error while opening Snapshot.", e);

                        int statusCode = -1;
                        if (e instanceof ApiException)
                        {
                            statusCode = ((ApiException) e).getStatusCode();
                        }
                        NativeEngine.onGPGSLoadSaveResult(statusCode, "");
                    }
                }).continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
                    @Override
                    public byte[] then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
                        Snapshot snapshot = task.getResult().getData();

                        try {
                            // If reading throws IOException, the continuation returns null yet the
                            // task still succeeds, so native code receives status 0 with a null
                            // mSaveInfo.
                            mSaveInfo = new String(snapshot.getSnapshotContents().readFully());
                            Log.e(Consts.LogTag, "Load Snapshot: " + mSaveInfo);
                            return mSaveInfo.getBytes();
                        } catch (IOException e) {
                            Log.e(Consts.LogTag, "Error while reading Snapshot.", e);
                        } finally {
                            // Runs on success and on read error alike, so the opened snapshot is
                            // always closed without committing.
                            mSnapshotsClient.discardAndClose(snapshot);
                        }

                        return null;
                    }
                }).addOnCompleteListener(new OnCompleteListener<byte[]>() {
                    @Override
                    public void onComplete(@NonNull Task<byte[]> task) {
                        // A failed open was already reported by the failure listener.
                        if (task.isSuccessful())
                            NativeEngine.onGPGSLoadSaveResult(0, mSaveInfo);
                    }
                });
    }

    /**
     * Status is 0 unless the exception is an ApiException; e.g. details "X" with status 4 yields
     * "X (status 4). " followed by the exception's text and a period, shown in a dialog with one
     * OK button.
     */
    private void handleException(Exception e, String details) {
        int status = 0;

        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            status = apiException.getStatusCode();
        }

        String message = String.format(
                "%1$s (status %2$d). %3$s.", details, status, e);

        new AlertDialog.Builder(MainActivity.mSingleton)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Sign-in results go to onLoginActivityResult. A reconnect-required result from the
     * achievements or leaderboards screen signs out and notifies native code. Other codes are
     * ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SIGN_IN_ACTIVITY_RESULT_CODE) {
            onLoginActivityResult(resultCode, data);
            return;
        }

        if (requestCode == REQUEST_CODE_ACHIEVEMENTS ||
            requestCode == REQUEST_CODE_LEADERBOARDS)
        {
            if (resultCode == RESULT_RECONNECT_REQUIRED)
            {
                Log.i(Consts.LogTag, "BLGooglePlayServices::onActivityResult");
                SignOut();
                NativeEngine.onGPGSConnectionLost();
            }
        }
    }

    /**
     * Request code for the sign-in activity, and the result code the games UI returns when a
     * reconnect is required.
     */
    private static final int SIGN_IN_ACTIVITY_RESULT_CODE = 4001;
    private static final int RESULT_RECONNECT_REQUIRED = 10001;

    /**
     * Request codes that let onActivityResult recognise returns from the two games UI screens.
     */
    private static final int REQUEST_CODE_ACHIEVEMENTS = 7002;
    private static final int REQUEST_CODE_LEADERBOARDS = 7001;
}
