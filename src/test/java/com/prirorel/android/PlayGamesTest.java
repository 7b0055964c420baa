/*
 * Drives the Play Games bridge through NativeEngine calls, answering each screen it starts for
 * result with answer() and checking the callbacks the engine receives. login() is the shared first
 * step: it asks for a sign-in, answers request 4001 with an account id and a display name, and
 * empties the call list so later assertions see only their own callbacks. The tests cover a full
 * session with achievements, a leaderboard, a saved game and sign-out; a silent sign-in on
 * relaunch and a connection lost from a games screen; and failed sign-ins, a missing snapshot and
 * a sign-out made outside the game.
 */
package com.prirorel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

public class PlayGamesTest extends GameTestCase
{
  /** Answers the screen Play Games started for result, as Android delivers it; returns its Intent. */
  private static Intent answer(int requestCode, int resultCode, Intent data)
  {
    // Takes the next screen in the shadow's queue of started-for-result screens, so each answer()
    // must pair with one start, in order; a different request code fails the assertion.
    ShadowActivity.IntentForResult started = shadowOf(MainActivity.mSingleton).getNextStartedActivityForResult();
    assertEquals(requestCode, started.requestCode);
    // Clearing before the result is delivered leaves only the callbacks that the result itself
    // caused.
    clearEngineCalls();
    shadowOf(MainActivity.mSingleton).receiveResult(started.intent, resultCode, data);
    // Work the result posts to the main looper has to run before the caller asserts on it.
    idle();
    // The started Intent is returned so a test can read the extras the bridge put on it, such as
    // the unlocked achievements or the score shown.
    return started.intent;
  }

  private static void login(String account, String name)
  {
    NativeEngine.GPGS_Login(false);
    // The sign-in screen has to be started before answer() looks for it.
    idle();
    answer(4001, Activity.RESULT_OK, new Intent().putExtra(GoogleSignInClient.EXTRA_ACCOUNT_ID, account)
        .putExtra(GoogleSignInClient.EXTRA_DISPLAY_NAME, name));
    // The success callback carries the account id, not the display name; the name is read back
    // separately through GPGS_PlayerName.
    assertEquals(Arrays.asList("onGPGSLoginResult(true, " + account + ")"), engineCalls());
    clearEngineCalls();
  }

  @Test
  public void loginPlayerAchievementsLeaderboardSaveAndSignOut()
  {
    startGame();
    assertFalse(NativeEngine.GPGS_IsAvailable());
    assertFalse(NativeEngine.GPGS_IsLoggedIn());
    login("p1@example.com", "Pat");
    assertTrue(NativeEngine.GPGS_IsLoggedIn());
    assertEquals("Pat", NativeEngine.GPGS_PlayerName());

    // Only ach_1, unlocked at 100, is expected among the unlocked extras of the achievements
    // screen; ach_2 at 50 is left out of that list.
    NativeEngine.UnlockAchievement("ach_1", 100);
    NativeEngine.UnlockAchievement("ach_2", 50);
    NativeEngine.ShowAchievements();
    idle();
    // Request 7002 is the achievements screen; cancelling it is expected to keep the session.
    Intent shown = answer(7002, Activity.RESULT_CANCELED, null);
    assertEquals(Arrays.asList("ach_1"), shown.getStringArrayListExtra(AchievementsClient.EXTRA_UNLOCKED));

    // The board id comes from GetIdentifier, and the leaderboard screen's extras must carry that
    // same id together with the 500 submitted to it.
    String board = NativeEngine.GetIdentifier("achiev_id", "MainLeaderboardId");
    NativeEngine.SubmitLeaderboardScore(board, 500);
    NativeEngine.ShowLeaderboard();
    idle();
    shown = answer(7001, Activity.RESULT_CANCELED, null);
    assertEquals(board, shown.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
    assertEquals(500L, shown.getLongExtra(LeaderboardsClient.EXTRA_SCORE, 0));
    assertTrue(NativeEngine.GPGS_IsLoggedIn());

    NativeEngine.GPGS_WriteSave("level=3");
    idle();
    // One idle is enough for the write to finish, and it reports success with a single callback.
    assertEquals(Arrays.asList("onGPGSWriteSaveResult(true)"), engineCalls());

    NativeEngine.GPGS_Disconnect();
    idle();
    assertFalse(NativeEngine.GPGS_IsLoggedIn());
    // Disconnecting empties the player name rather than leaving the old one.
    assertEquals("", NativeEngine.GPGS_PlayerName());

    // Signing in again as the same account and loading returns status 0 with the data written
    // before the sign-out.
    login("p1@example.com", "Pat");
    NativeEngine.GPGS_LoadSave();
    idle();
    assertEquals(Arrays.asList("onGPGSLoadSaveResult(0, level=3)"), engineCalls());
  }

  @Test
  public void silentLoginOnRelaunchAndLostConnectionFromTheGamesScreens()
  {
    startGame();
    login("p2@example.com", "Sam");
    clearEngineCalls();
    // A second MainActivity plays the relaunch: it is expected to sign in silently and report the
    // same account without any screen being answered.
    Robolectric.buildActivity(MainActivity.class).setup();
    idle();
    assertTrue(engineCalls().toString(), engineCalls().contains("onGPGSLoginResult(true, p2@example.com)"));
    assertEquals("Sam", NativeEngine.GPGS_PlayerName());

    NativeEngine.ShowAchievements();
    idle();
    answer(7002, Activity.RESULT_OK, null);
    assertTrue(NativeEngine.GPGS_IsLoggedIn());

    NativeEngine.ShowLeaderboard();
    idle();
    // Result code 10001 from the leaderboard screen is expected to end the session with exactly
    // one onGPGSConnectionLost callback.
    answer(7001, 10001, null);
    assertEquals(Arrays.asList("onGPGSConnectionLost()"), engineCalls());
    assertFalse(NativeEngine.GPGS_IsLoggedIn());
    NativeEngine.ShowAchievements();
    idle();
    // Without a session, ShowAchievements is expected to start no screen at all.
    assertNull(shadowOf(MainActivity.mSingleton).getNextStartedActivityForResult());
    clearEngineCalls();
    NativeEngine.GPGS_WriteSave("x");
    NativeEngine.GPGS_LoadSave();
    // Without a session both calls fail at once, with no idle needed: the write reports false and
    // the load reports -1 with empty data.
    assertEquals(Arrays.asList("onGPGSWriteSaveResult(false)", "onGPGSLoadSaveResult(-1, )"), engineCalls());
  }

  @Test
  public void failedLoginsAndAMissingSnapshot()
  {
    startGame();
    // The dialog shown during startup is kept to prove that the next failed sign-in shows no new
    // one.
    AlertDialog shownAtStart = ShadowAlertDialog.getLatestAlertDialog();
    NativeEngine.GPGS_Login(false);
    idle();
    answer(4001, Activity.RESULT_CANCELED, new Intent().putExtra(GoogleSignInClient.EXTRA_STATUS_CODE, CommonStatusCodes.SIGN_IN_REQUIRED));
    assertEquals(Arrays.asList("onGPGSLoginResult(false, )"), engineCalls());
    // A cancel that carries SIGN_IN_REQUIRED fails the login quietly: the latest dialog is still
    // the one from startup.
    assertSame(shownAtStart, ShadowAlertDialog.getLatestAlertDialog());

    NativeEngine.GPGS_Login(false);
    idle();
    answer(4001, Activity.RESULT_CANCELED, null);
    assertEquals(Arrays.asList("onGPGSLoginResult(false, )"), engineCalls());
    String box = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    // A cancel with no data is reported to the user with the CANCELED status code at the end of
    // the message.
    assertTrue(box, box.endsWith(" " + CommonStatusCodes.CANCELED));
    assertFalse(NativeEngine.GPGS_IsLoggedIn());

    login("p3@example.com", "Kim");
    NativeEngine.GPGS_LoadSave();
    idle();
    // A load made while signed in with nothing saved yet reports status 100 and empty data.
    assertEquals(Arrays.asList("onGPGSLoadSaveResult(100, )"), engineCalls());

    // A load asked for while the save's open is pending: the save still writes its own data.
    NativeEngine.GPGS_WriteSave("level=4");
    NativeEngine.GPGS_LoadSave();
    idle();
    // The load's own callback may also be in the list, so only the write's success is required
    // here.
    assertTrue(engineCalls().toString(), engineCalls().contains("onGPGSWriteSaveResult(true)"));
    clearEngineCalls();
    NativeEngine.GPGS_LoadSave();
    idle();
    // A fresh load returns the written data, which shows that the pending load did not replace
    // what the write stored.
    assertEquals(Arrays.asList("onGPGSLoadSaveResult(0, level=4)"), engineCalls());

    // Signed out outside the game: the open fails and the save is reported failed once.
    GoogleSignIn.getClient(RuntimeEnvironment.getApplication(), GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
    clearEngineCalls();
    NativeEngine.GPGS_WriteSave("level=5");
    idle();
    assertEquals(Arrays.asList("onGPGSWriteSaveResult(false)"), engineCalls());
  }
}
