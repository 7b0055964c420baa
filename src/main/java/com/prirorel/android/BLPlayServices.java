/*
 * Connects the game's native engine to Google Play Games sign-in, leaderboards, achievements and a
 * single cloud save slot. Silent sign-in and the sign-in activity both lead to GetPlayerID, which
 * stores the player id and calls onConnected to build the per-account clients. onDisconnected
 * nulls those clients and clears mIsConnected. The leaderboard, achievement and save calls check
 * those clients first, so they do nothing until a sign-in has completed. Results go back to native
 * code asynchronously through NativeEngine callbacks, and the sign-in flow only finishes when
 * MainActivity forwards its activity results to onActivityResult.
 */
package com.prirorel.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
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

public class BLPlayServices implements PlayServicesInteface {

	/**
	 * Set true at the end of onConnected and false by SignOut and onDisconnected; IsLoggedIn
	 * returns it unchanged.
	 */
	public boolean mIsConnected = false;
	/**
	 * Compared with the sign-in failure status in onLoginActivityFail; a match logs the failure
	 * but shows no message box.
	 */
	private final int SIGN_IN_REQUIRED = 4;
	
    /**
     * The only snapshot this class opens. Writes open it with creation enabled; loads open it
     * without creation, so a missing save surfaces as an open failure.
     */
    private final String mSaveName = "vinlandSnapshot";
    /**
     * Text of the last load. It is reset to null at the start of each load, and it stays null when
     * reading the contents throws, which makes the load listener report code 1.
     */
    private String mSaveInfo = null;
	
	//Player info
    public String mPlayerAvatarUrl = null;
 	/**
 	 * Filled in by the player lookup in onConnected, or set to "???" when that lookup fails.
 	 */
 	public String mPlayerName = null;
	
	/**
	 * Both load-failure statuses below are reported to native code as code 100; any other failure
	 * is reported as 10.
	 */
	private final int STATUS_SNAPSHOT_NOT_FOUND = 26570;
	private final int SNAPSHOT_FOLDER_UNAVAILABLE = 26575;
	/**
	 * Prevents overlapping loads. It is set before the open starts and cleared only in the final
	 * completion listener of LoadSnapshot.
	 */
	private boolean mSnapshotReading = false;
	
	private boolean mAvailable = false;
	
	/**
	 * The four per-account clients are created together in onConnected and nulled together in
	 * onDisconnected; a null client is treated as "not connected".
	 */
	private AchievementsClient mAchievementsClient = null;
	private LeaderboardsClient mLeaderboardsClient = null;
	private SnapshotsClient mSnapshotsClient = null;
	private PlayersClient mPlayersClient = null;
	
	/**
	 * Account from the latest successful sign-in. Silent sign-in looks up the player id only while
	 * this is still null.
	 */
	private GoogleSignInAccount mGoogleSignInAccount = null;
	/**
	 * StartSignInIntent replaces this client when profileOnly is set, and later silent sign-ins
	 * and sign-outs use the replacement.
	 */
	private GoogleSignInClient mGoogleSignInClient;
	Context mContext;
	/**
	 * Set from the current player after sign-in; SignOut sets it to an empty string.
	 */
	private String mCurrentPlayerId;
	
	/**
	 * Builds the sign-in client with the default games options plus the Drive app-folder scope. It
	 * also checks Play services availability once, so IsAvailable returns this cached value rather
	 * than checking again.
	 */
	BLPlayServices(Context context) {
		// Init GooglePlaySignIn
        mContext = context;
		
        mGoogleSignInClient = GoogleSignIn.getClient(mContext,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestScopes(Drive.SCOPE_APPFOLDER)
                        .build());
        
		int availabilty = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext);
		mAvailable = (availabilty == ConnectionResult.SUCCESS) ? true : false;
	}
	
	@Override
	public boolean IsAvailable() {
		return mAvailable;
	}

	@Override
	public void onResume() {
		// Every resume retries silent sign-in, which reconnects the clients after the activity
		// returns.
		signInSilently();
	}

	@Override
	public void onPause() {
	}
	
	/** Called when we successfully obtain a user id. */
    private void GetPlayerID(GoogleSignInAccount signInAccount) {
        // Built straight from the account, because the per-account clients do not exist until
        // onConnected runs below.
        PlayersClient playersClient =
        		Games.getPlayersClient(mContext, signInAccount);

        // get the playerId from the PlayersClient
        Task<Player> task = playersClient.getCurrentPlayer();
        task.addOnCompleteListener(new OnCompleteListener<Player>() {
            @Override
            public void onComplete(Task<Player> task) {
                String playerId = "";
                try {
                    // getResult(ApiException.class) rethrows the lookup failure as ApiException,
                    // which sends it to onLoginActivityFail.
                    Player player = task.getResult(ApiException.class);
                    // get the playerId from the Player object
                    playerId = player.getPlayerId();
                    mCurrentPlayerId = playerId;
                    // onConnected reads the field, not signInAccount. Both callers assign
                    // mGoogleSignInAccount before calling this method.
                    onConnected(mGoogleSignInAccount);
                    // Native code learns of the login only after the clients have been built, so
                    // its first game-service calls can find them.
                    NativeEngine.onGPGSLoginResult(true, mCurrentPlayerId);
                    
                } catch (ApiException apiException) {
                    onLoginActivityFail(apiException.getStatusCode(), apiException.getMessage());
                }
            }
        });
    }
	
	/** Starts a silent sign-in. */
	@Override
    public void signInSilently() {
        Log.d(Consts.LogTag, "SignInSilently()");

        // The listener is bound to MainActivity.mSingleton, so the Tasks library removes it when
        // that activity stops.
        mGoogleSignInClient
                .silentSignIn()
                .addOnCompleteListener(MainActivity.mSingleton,
                        new OnCompleteListener<GoogleSignInAccount>() {
                            @Override
                            public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                                if (task.isSuccessful()) {
                                    Log.d(Consts.LogTag, "SignInSilently(): success");
                                    // The first success fetches the player id and then connects.
                                    // Later successes reuse the stored account and reconnect
                                    // directly, without calling onGPGSLoginResult again.
                                    if (mGoogleSignInAccount == null) {
                                        mGoogleSignInAccount = task.getResult();
                                        GetPlayerID(mGoogleSignInAccount);
                                    }
                                    else {
                                        onConnected(mGoogleSignInAccount);
                                    }
                                } else {
                                    Log.d(Consts.LogTag, "SignInSilently(): failure", task.getException());
                                    // A silent failure only drops the clients; native code
                                    // receives no login result here.
                                    onDisconnected();
                                }
                            }
                        });
    }

    /** Try to sign out. */
	@Override
    public void SignOut() {

    	// The flag and the id are cleared before the check, so they are reset even when the early
    	// return below is taken.
    	mIsConnected = false;
    	mCurrentPlayerId = "";
    	Log.i(Consts.LogTag, "BLGooglePlayServices::SignOut");

        // isSignedIn asks the sign-in library for its last account, which is separate from
        // mIsConnected.
        if (!isSignedIn()) {
            Log.w(Consts.LogTag, "signOut() called, but was not signed in!");
            return;
        }

        mGoogleSignInClient.signOut().addOnCompleteListener(MainActivity.mSingleton, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                boolean successful = task.isSuccessful();
                Log.d(Consts.LogTag, "signOut(): " + (successful ? "success" : "failed"));
                // Runs whether or not the sign-out task succeeded.
                onDisconnected();
                }
        });
    }
	
	/**
	 * When an account is already signed in, signs out first and launches the sign-in activity only
	 * if that sign-out succeeds. If it fails, native code gets a failed login result. profileOnly
	 * drops the app-folder scope for this attempt and for later ones.
	 */
	public void StartSignInIntent(boolean profileOnly)
	{
		Log.i(Consts.LogTag, "BLGooglePlayServices::StartSignInIntent");
        if (isSignedIn()) {

            mGoogleSignInClient.signOut().addOnCompleteListener(MainActivity.mSingleton, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        onDisconnected();

                        // Rebuild the client without the app folder scope
                        if (profileOnly) {
                            mGoogleSignInClient = GoogleSignIn.getClient(mContext,
                                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
                        }
                        // This request code is what routes the result to onLoginActivityResult.
                        MainActivity.mSingleton.startActivityForResult(mGoogleSignInClient.getSignInIntent(), Consts.REQUEST_LOGIN_GOOGLE_PLAY_SERVICES);
                    }
                    else {
                        NativeEngine.onGPGSLoginResult(false, "");
                    }
                }
            });

        } else {

            // Rebuild the client without the app folder scope
            if (profileOnly) {
                mGoogleSignInClient = GoogleSignIn.getClient(mContext,
                        new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
            }
        	MainActivity.mSingleton.startActivityForResult(mGoogleSignInClient.getSignInIntent(), Consts.REQUEST_LOGIN_GOOGLE_PLAY_SERVICES);
        }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The leaderboard and achievement screens are started below. Result code
		// 10001 from either is handled as a lost connection: sign out and notify native code.
		if (requestCode == Consts.REQUEST_LOGIN_GOOGLE_PLAY_SERVICES) {
			onLoginActivityResult(resultCode, intent);
		}
		else if (requestCode == Consts.REQUEST_SHOW_ACHIEVEMENTS
		 || requestCode == Consts.REQUEST_SHOW_LEADERBOARD) {
			if (resultCode == 10001) {
				Log.i(Consts.LogTag, "BLGooglePlayServices::onActivityResult");
				SignOut();
				NativeEngine.onGPGSConnectionLost();
			}
		}
	}
	
	private void onLoginActivityResult(int resultCode, Intent intent) {
		Log.i(Consts.LogTag, "BLGooglePlayServices.onLoginActivityResult resultCode = " + resultCode);
		// The outcome is taken from the intent alone; resultCode is only logged.
		GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
		if (result.isSuccess()) {
			// The signed in account is stored in the result.
			mGoogleSignInAccount = result.getSignInAccount();
			GetPlayerID(mGoogleSignInAccount);
		} else {
			String message = result.getStatus().getStatusMessage();
			int statusCode = result.getStatus().getStatusCode();
			onLoginActivityFail(statusCode, message);

		}
	}
	
	private void onLoginActivityFail(int statusCode, String message) {

	     final String TAG = Consts.LogTag;
	     // The status code is appended right after the message, so status 8 with no message gives
	     // "...Please try again later. 8".
	     if (message == null || message.isEmpty()) {
	         message = "There was an issue with sign in.  Please try again later. ";
	     }
	     Log.e(TAG, message + statusCode);
	     // Disconnects, then reports the failure to native code, and only then decides whether the
	     // user also sees a message box.
	     onDisconnected();
	     NativeEngine.onGPGSLoginResult(false, "");
	     if (statusCode == SIGN_IN_REQUIRED) {
	    	 Log.e(TAG, "BLGooglePlayServices SIGN_IN_REQUIRED " + message);
	     } else {
	     	NativeEngine.ShowMessageBoxAsync(message + statusCode, "Google Play", true, 0);
	     }
	}
	
	/**
	 * Shows a dialog on MainActivity.mSingleton. The status is 0 unless the exception is an
	 * ApiException. For example, details "X" with status 4 gives "X (status 4). " followed by the
	 * exception's string and a final period.
	 */
	private void handleException(@NonNull Exception exception, @NonNull String details) {
		int status = 0;

		if (exception instanceof ApiException) {
			ApiException apiException = (ApiException) exception;
			status = apiException.getStatusCode();
		}

		String errorString = String.format("%1$s (status %2$d). %3$s.",
				details, status, exception);
		new AlertDialog.Builder(MainActivity.mSingleton)
                .setMessage(errorString)
                .setNeutralButton(android.R.string.ok, null)
                .show();
	}
	
	private boolean isSignedIn() {
		GoogleSignInAccount lastAccount = GoogleSignIn.getLastSignedInAccount(mContext);
        if (lastAccount != null) {
            return true;
        }else {
        	return false;
        }
    }
	
	private void onDisconnected() {
		Log.d(Consts.LogTag, "onDisconnected()");
        mIsConnected = false;
        mAchievementsClient = null;
        mLeaderboardsClient = null;
        mSnapshotsClient = null;
        mPlayersClient = null;
    }
	
	/**
	 * Builds all four clients against MainActivity.mSingleton. The player-name lookup below is
	 * asynchronous while mIsConnected is set at once, so GetPlayerName can return an empty string
	 * until that lookup finishes.
	 */
	public void onConnected(GoogleSignInAccount googleSignInAccount) {
		
		Log.i(Consts.LogTag, "onConnected");
		mAchievementsClient = Games.getAchievementsClient(MainActivity.mSingleton, googleSignInAccount);
		mLeaderboardsClient = Games.getLeaderboardsClient(MainActivity.mSingleton, googleSignInAccount);
		mSnapshotsClient = Games.getSnapshotsClient(MainActivity.mSingleton, googleSignInAccount);
		mPlayersClient = Games.getPlayersClient(MainActivity.mSingleton, googleSignInAccount);
		
		//Get player name
		Task<Player> task = mPlayersClient.getCurrentPlayer();
		task.addOnCompleteListener(new OnCompleteListener<Player>() {
			@Override
			public void onComplete(@NonNull Task<Player> task) {
				if (task.isSuccessful()) {
					mPlayerName = task.getResult().getDisplayName();
				} else {
					Exception e = task.getException();
					handleException(e, "There was an issue communicating with players.");
					// The placeholder is assigned after the error dialog has been shown.
					mPlayerName = "???";
				}
				Log.d(Consts.LogTag, "player Name = " + mPlayerName);
			}
		});
			 
		mIsConnected = true;
	}

	@Override
	public void SubmitLeaderboardScore(String leaderboardId, long value) {

		Log.d(Consts.LogTag, "SubmitLeaderboardScore: " + leaderboardId);
	    // Returns without notifying native code when there is no account or no client.
	    if (!isSignedIn()) {
            
            return;
        }
        if (mLeaderboardsClient == null) {
			Log.d(Consts.LogTag, "LeaderboardsClient is disconnected");
			return;
		}
        Log.d(Consts.LogTag, "SubmitLeaderboardScore: " + value);
		mLeaderboardsClient.submitScore(leaderboardId, value);
	}

	@Override
	public void ShowLeaderboard() {

	    if (!isSignedIn()) {
            
            return;
        }
        if (mLeaderboardsClient == null) {
			Log.d(Consts.LogTag, "LeaderboardsClient is disconnected");
			return;
		}

        // The leaderboard id comes from the native engine's identifier table. The leaderboard
        // screen is started with REQUEST_SHOW_LEADERBOARD so that onActivityResult can recognise
        // its result.
        String leaderboardId = NativeEngine.GetIdentifier("achiev_id", "MainLeaderboardId");
		mLeaderboardsClient.getLeaderboardIntent(leaderboardId)
        .addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                MainActivity.mSingleton.startActivityForResult(intent, Consts.REQUEST_SHOW_LEADERBOARD);
            }
        })
        .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                handleException(e, "There was an issue communicating with leaderboards.");
            }
        });
	}

	@Override
	public void ShowAchievements() {
	    // Checks only the client, not isSignedIn.
	    if (mAchievementsClient == null) return;
		mAchievementsClient.getAchievementsIntent()
        .addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                MainActivity.mSingleton.startActivityForResult(intent, Consts.REQUEST_SHOW_ACHIEVEMENTS);
            }
        })
        .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                handleException(e, "There was an issue communicating with achievements.");
            }
        });
	}
	
	@Override
	public void UnlockAchievement(String achiev, int percentCompleted) {
        Log.d(Consts.LogTag, "UnlockAchievement: '" + achiev + "'");
		if (achiev == null || achiev.isEmpty()) return;
		// Only full completion unlocks anything; a value such as 50 returns here without reporting
		// progress.
		if (percentCompleted != 100) return;
		if (!isSignedIn()) {
					
                    return;
        }
		
		Log.d(Consts.LogTag, "UnlockAchievement: %" + percentCompleted);

		if(mAchievementsClient!= null) {
		mAchievementsClient.unlock(achiev);
		}

	}

	@Override
	public String GetPlayerName() {
		// Returns empty while signed out, even if an earlier session's name is still stored.
		if (isSignedIn() && mPlayerName != null)
			return mPlayerName;
		return "";
	}

	@Override
	public String GetPlayerAvatarUrl() {
		if (mPlayerAvatarUrl != null)
			return mPlayerAvatarUrl;
		return "";
	}

	@Override
	public boolean IsLoggedIn() {
		return mIsConnected;
	}

	@Override
	public void Login(boolean profileOnly) {
		StartSignInIntent(profileOnly);
	}
	
	//SAVE GAME
	@Override
	public void WriteSave(String saveInfo) {
		WriteSnapshot(saveInfo);
	}

	@Override
	public void LoadSave() {
		LoadSnapshot();
	}

	/**
	 * Opens or creates the single snapshot named mSaveName and replaces its contents with the
	 * string's bytes in the platform default charset. Each call writes its own argument; the
	 * result reaches NativeEngine once, when the commit has ended.
	 */
	private Task<Void> WriteSnapshot(String saveInfo) {
		
		// With no client, a failed result is reported immediately and null is returned; WriteSave
		// ignores the return value.
		if (mSnapshotsClient == null) {
			NativeEngine.onGPGSWriteSaveResult(false);
			return null;
		}

		return mSnapshotsClient.open(mSaveName, true /* Create if it does not exist */,
				1).addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(@NonNull Exception e) {
						Log.e(Consts.LogTag, "Error while opening Snapshot.", e);
					}
				})
				.continueWithTask(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<Void>>() {
					@Override
					public Task<Void> then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
							throws Exception {
						// If the open failed, getResult throws here. That fails the chained task,
						// so the completion listener reports false.
						Snapshot snapshot = task.getResult().getData();

						Log.i(Consts.LogTag, "Write Snapshot: '" + mSaveName + "'");
						Log.i(Consts.LogTag, "Snapshot data: '" + saveInfo+"'");

						// The string is encoded in the platform default charset and replaces the
						// snapshot's contents.
						snapshot.getSnapshotContents().writeBytes(saveInfo.getBytes());

						SnapshotMetadataChange metadataChange =
								new SnapshotMetadataChange.Builder()
										.setDescription("Modified data at: " + Calendar.getInstance().getTime())
										.build();

						// The commit task becomes the chain's result, so the listener below sees
						// whether the commit succeeded.
						return mSnapshotsClient.commitAndClose(snapshot, metadataChange);
					}
				}).addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
						// Reached for open, write and commit failures alike, so each write
						// produces exactly one result.
						NativeEngine.onGPGSWriteSaveResult(task.isSuccessful());
					}
				});
	}

	private Task<byte[]> LoadSnapshot() {
		mSaveInfo = null;
		// With no client, the method returns before setting the reading flag, and native code
		// receives no load result.
		if (mSnapshotsClient == null) return null;
		if (mSnapshotReading) {
			Log.wtf(Consts.LogTag, "Snapshot is already being read");
			return null;
		}
		mSnapshotReading = true;
		return mSnapshotsClient.open(mSaveName, false /* Do not create if it does not exist */,
				1)
				.continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
					@Override
					public byte[] then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
							throws Exception {
						// An open failure propagates from getResult into the chained task and is
						// examined in the else branch below.
						Snapshot snapshot = task.getResult().getData();

						try {
							// Extract the raw data from the snapshot.
							mSaveInfo = new String(snapshot.getSnapshotContents().readFully());
							Log.e(Consts.LogTag, "Load Snapshot: " + mSaveInfo);
							return mSaveInfo.getBytes();
						} catch (IOException e) {
							Log.e(Consts.LogTag, "Error while reading Snapshot.", e);
							handleException(e, "Error while reading Snapshot.");
							return null;
						} finally {
							// The snapshot is closed without committing on both the success path
							// and the IOException path.
							mSnapshotsClient.discardAndClose(snapshot);
						}
					}
				}).addOnCompleteListener(new OnCompleteListener<byte[]>() {
					@Override
					public void onComplete(@NonNull Task<byte[]> task) {
						//If loaded, then OK
						if (task.isSuccessful()) {
							// Code 0 carries the loaded text. Code 1 means the open succeeded but
							// reading the contents threw, leaving mSaveInfo null.
							if (mSaveInfo != null) {
								NativeEngine.onGPGSLoadSaveResult(0, mSaveInfo);
							} else {
								NativeEngine.onGPGSLoadSaveResult(1, "");
							}
						} else {
							// The status stays 0 unless the failure is an ApiException, so any
							// other exception is reported as code 10.
							int status = 0;
							Log.e(Consts.LogTag, "Error while opening Snapshot.");
							Exception e = task.getException();
							
							if (e instanceof ApiException) {
								ApiException apiException = (ApiException) e;
								Log.e(Consts.LogTag, apiException.getMessage());
								status = apiException.getStatusCode();
							}
							if (status == STATUS_SNAPSHOT_NOT_FOUND)
								NativeEngine.onGPGSLoadSaveResult(100, "");
							else
								if (status == SNAPSHOT_FOLDER_UNAVAILABLE)
									NativeEngine.onGPGSLoadSaveResult(100, "");
								else
									NativeEngine.onGPGSLoadSaveResult(10, "");
						}
						// Cleared after every outcome so the next LoadSave can start.
						mSnapshotReading = false;
					}
				});
	}

}
