/*
 * Drives the Facebook, VK, Odnoklassniki and Viber logins and the calls that follow them through
 * NativeEngine, answering each SDK screen with answer(), which checks the started action and
 * request code before delivering the result. Every login test starts with no session:
 * startFacebook resets BLFacebook's callback manager and logs out, and the VK and OK tests clear
 * their cached sessions, so no token left by an earlier test satisfies the login. After a login
 * the tests restore the cached session, check the token callbacks, exercise sharing and events,
 * then clear the session and expect restoring to send nothing. Viber is reached through an opened
 * link and answered with a new Intent through the controller.
 */
package com.prirorel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.vk.api.sdk.VK;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import ru.ok.android.sdk.Odnoklassniki;

public class SocialTest extends GameTestCase
{
  /** Answers the sign-in or share screen the SDK started for result, as Android delivers it. */
  private static Intent answer(Activity a, String action, int requestCode, int resultCode, Intent data)
  {
    ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
    // Checking the action as well as the request code catches an answer that reaches another SDK's
    // screen.
    assertEquals(action, started.intent.getAction());
    assertEquals(requestCode, started.requestCode);
    clearEngineCalls();
    shadowOf(a).receiveResult(started.intent, resultCode, data);
    idle();
    return started.intent;
  }

  /** A new process: BLFacebook's statics are set up again for this activity; no session. */
  private MainActivity startFacebook()
  {
    BLFacebook.mCallbackManager = null;
    MainActivity a = startGame();
    // Logging out leaves no token cached, so the login that follows really starts its screen.
    NativeEngine.Facebook_Logout();
    return a;
  }

  private static Intent fbToken(String token, String user)
  {
    return new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, token).putExtra(LoginManager.EXTRA_USER_ID, user);
  }

  @Test
  public void facebookLoginRestorePublishEventsPageLogout()
  {
    MainActivity a = startFacebook();
    NativeEngine.Facebook_Login(new String[] { "public_profile" });
    answer(a, LoginManager.ACTION_SIGN_IN, LoginManager.REQUEST_CODE, Activity.RESULT_OK, fbToken("ft", "7"));
    // A successful sign-in passes the token and user id to the engine first and ends the login
    // after.
    assertEquals(Arrays.asList("FBTransferToken(ft, 7)", "FBLoginFinished()"), engineCalls());

    clearEngineCalls();
    NativeEngine.FB_TryRestoreSession();
    // Restoring after a login replays only the token, without a second login-finished callback.
    assertEquals(Arrays.asList("FBTransferToken(ft, 7)"), engineCalls());

    NativeEngine.Facebook_PublishHistory("https://example.com/s", "caption", "body", "link");
    idle();
    Intent share = shadowOf(a).getNextStartedActivity();
    assertEquals(ShareDialog.ACTION_SHARE, share.getAction());
    // The share opens the share dialog, and the first argument becomes the started Intent's data.
    assertEquals(Uri.parse("https://example.com/s"), share.getData());

    NativeEngine.Facebook_SendCustomEvent("level_up");
    NativeEngine.Facebook_SendPurchaseEvent("gems", "order1", "USD", 2, 1.5f, 3);
    assertTrue(log("Facebook"), log("Facebook").contains("logEvent level_up"));
    // Only the currency and the 1.5 value are checked in the log; the other purchase arguments are
    // not asserted.
    assertTrue(log("Facebook"), log("Facebook").contains("logEvent purchase 1.5 USD"));

    PackageInfo fb = new PackageInfo();
    fb.packageName = "com.facebook.katana";
    fb.setLongVersionCode(3002850L);
    // With the Facebook app installed at version code 3002850, the page is expected to open
    // through the app's facewebmodal link.
    shadowOf(a.getPackageManager()).installPackage(fb);
    NativeEngine.OpenFacebookURL("https://facebook.com/page");
    // The link Intent travels as the EXTRA_INTENT of the Intent that is started.
    Intent view = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    assertEquals(Uri.parse("fb://facewebmodal/f?href=https://facebook.com/page"), view.getData());

    NativeEngine.Facebook_Logout();
    clearEngineCalls();
    NativeEngine.FB_TryRestoreSession();
    // After logout, restoring posts nothing at all.
    assertEquals(Arrays.asList(), engineCalls());
  }

  @Test
  public void facebookCancelAndErrorOnlyEndTheLoginAndOldAppGetsPlainUrl()
  {
    MainActivity a = startFacebook();
    NativeEngine.Facebook_Login(new String[] { "email" });
    answer(a, LoginManager.ACTION_SIGN_IN, LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, null);
    // A cancel only ends the login; no token is passed.
    assertEquals(Arrays.asList("FBLoginFinished()"), engineCalls());

    NativeEngine.Facebook_Login(new String[] { "email" });
    answer(a, LoginManager.ACTION_SIGN_IN, LoginManager.REQUEST_CODE, Activity.RESULT_OK, new Intent());
    assertEquals(Arrays.asList("FBLoginFinished()"), engineCalls());
    assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Login failed"));
    // RESULT_OK with an empty Intent is treated as an error: only the end of the login is
    // reported, a dialog saying the login failed is shown, and the manager stays signed out.
    assertFalse(GameApp.getInstance().mFacebookManager.IsLoggedIn());

    PackageInfo fb = new PackageInfo();
    fb.packageName = "com.facebook.katana";
    // One below the version code the other test installs, so here the plain page URL is expected.
    fb.setLongVersionCode(3002849L);
    shadowOf(a.getPackageManager()).installPackage(fb);
    NativeEngine.OpenFacebookURL("https://facebook.com/page");
    Intent view = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    assertEquals(Uri.parse("https://facebook.com/page"), view.getData());
  }

  private static Intent vkSession(String email)
  {
    // User id 42 and token vt are the values the engine callbacks are then expected to carry.
    return new Intent().putExtra(VK.EXTRA_USER_ID, 42).putExtra(VK.EXTRA_ACCESS_TOKEN, "vt").putExtra(VK.EXTRA_EMAIL, email);
  }

  @Test
  public void vkLoginCachedSessionWallPostInviteLogout()
  {
    MainActivity a = startGame();
    NativeEngine.VK_ClearCachedSession();
    NativeEngine.VK_Login(new String[] { "wall" });
    answer(a, VK.ACTION_LOGIN, VK.REQUEST_CODE, Activity.RESULT_OK, vkSession("u@vk.com"));
    // The engine receives the user id, the token and the email, then the end of the login.
    assertEquals(Arrays.asList("VKTransferToken(42, vt, u@vk.com)", "VKLoginFinished()"), engineCalls());

    clearEngineCalls();
    NativeEngine.VK_TryLoadCachedSession();
    assertEquals(Arrays.asList("VKTransferToken(42, vt, u@vk.com)"), engineCalls());

    NativeEngine.VK_OpenDialogShare("Hello", "photo1_2", "img", "/sdcard/a.png");
    NativeEngine.VK_SendInvite(7, "Join");
    idle();
    String vk = log("VK");
    assertTrue(vk, vk.contains("VKWallPostCommand result ") && vk.contains("message=Hello"));
    // Sharing and inviting run as VK commands after an idle; the test checks that their logged
    // results carry the message, the user id and the text.
    assertTrue(vk, vk.contains("VKSendInviteCommand result ") && vk.contains("user_id=7") && vk.contains("text=Join"));

    NativeEngine.VK_ClearCachedSession();
    clearEngineCalls();
    NativeEngine.VK_TryLoadCachedSession();
    NativeEngine.VK_OpenDialogShare("Hello", "photo1_2", "img", "/sdcard/a.png");
    idle();
    assertEquals(Arrays.asList(), engineCalls());
    // With the session cleared, restoring sends nothing and a wall post is expected to fail in the
    // log without reaching the engine.
    assertTrue(log("VK"), log("VK").contains("VKWallPostCommand failed"));
  }

  @Test
  public void vkMissingEmailIsSentEmptyAndCancelOnlyEndsTheLogin()
  {
    MainActivity a = startGame();
    NativeEngine.VK_ClearCachedSession();
    NativeEngine.VK_Login(new String[] { "wall" });
    answer(a, VK.ACTION_LOGIN, VK.REQUEST_CODE, Activity.RESULT_OK, vkSession(null));
    // A missing email is passed as an empty string, both on login and when the cached session is
    // restored.
    assertEquals(Arrays.asList("VKTransferToken(42, vt, )", "VKLoginFinished()"), engineCalls());
    clearEngineCalls();
    NativeEngine.VK_TryLoadCachedSession();
    assertEquals(Arrays.asList("VKTransferToken(42, vt, )"), engineCalls());

    NativeEngine.VK_ClearCachedSession();
    NativeEngine.VK_Login(new String[] { "wall" });
    answer(a, VK.ACTION_LOGIN, VK.REQUEST_CODE, Activity.RESULT_CANCELED, null);
    // A cancel only ends the login; no token is passed.
    assertEquals(Arrays.asList("VKLoginFinished()"), engineCalls());
  }

  @Test
  public void okLoginCachedSessionPostingLogout()
  {
    MainActivity a = startGame();
    NativeEngine.OK_ClearCachedSession();
    NativeEngine.OK_Login(new String[] { "VALUABLE_ACCESS" });
    answer(a, Odnoklassniki.ACTION_AUTHORIZE, Odnoklassniki.REQUEST_AUTH, Activity.RESULT_OK,
        new Intent().putExtra(Odnoklassniki.EXTRA_ACCESS_TOKEN, "ot").putExtra(Odnoklassniki.EXTRA_SESSION_SECRET_KEY, "os"));
    assertEquals(Arrays.asList("OKTransferToken(ot, os)", "OKLoginFinished()"), engineCalls());
    // The access token and the session secret go to the engine, then the end of the login, and the
    // in-progress flag is cleared.
    assertFalse(MainActivity.mOKLoginInProgress);

    clearEngineCalls();
    NativeEngine.OK_TryLoadCachedSession();
    assertEquals(Arrays.asList("OKTransferToken(ot, os)"), engineCalls());

    NativeEngine.OK_OpenDialogShare("{\"media\":[]}");
    Intent post = answer(a, Odnoklassniki.ACTION_POST, Odnoklassniki.REQUEST_POST, Activity.RESULT_OK, new Intent());
    assertEquals("{\"media\":[]}", post.getStringExtra(Odnoklassniki.EXTRA_ATTACHMENT));
    // Posting opens the post screen with the attachment JSON and the cached access token;
    // answering it OK is expected to log a success.
    assertEquals("ot", post.getStringExtra(Odnoklassniki.EXTRA_ACCESS_TOKEN));
    assertTrue(log(Consts.LogTag).contains("PerformPosting - onSuccess"));

    NativeEngine.OK_ClearCachedSession();
    clearEngineCalls();
    NativeEngine.OK_TryLoadCachedSession();
    // Once the cached session is cleared, restoring posts nothing.
    assertEquals(Arrays.asList(), engineCalls());
  }

  @Test
  public void okLoginEndsOnCancelOrOnANewIntent()
  {
    MainActivity a = startGame();
    NativeEngine.OK_ClearCachedSession();
    NativeEngine.OK_Login(new String[] { "VALUABLE_ACCESS" });
    answer(a, Odnoklassniki.ACTION_AUTHORIZE, Odnoklassniki.REQUEST_AUTH, Activity.RESULT_CANCELED, null);
    assertEquals(Arrays.asList("OKLoginFinished()"), engineCalls());
    // A cancel only ends the login and clears the in-progress flag.
    assertFalse(MainActivity.mOKLoginInProgress);

    NativeEngine.OK_Login(new String[] { "VALUABLE_ACCESS" });
    clearEngineCalls();
    controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("okyour_ok_app_id://authorize")));
    // A login left open also ends when an authorize link arrives as a new Intent, and the flag is
    // cleared then as well.
    assertTrue(engineCalls().toString(), engineCalls().contains("OKLoginFinished()"));
    assertFalse(MainActivity.mOKLoginInProgress);
  }

  /** Viber is opened; the reply, if any, comes back as a new Intent before MainActivity resumes. */
  private void viberLogin(Intent reply)
  {
    NativeEngine.Viber_Login();
    // The login leaves the app through a link with the viber scheme.
    assertEquals("viber", shadowOf(controller.get()).getNextStartedActivity().getScheme());
    // Stopping and restarting the activity plays the user switching to the other app and back.
    controller.pause().stop().restart();
    clearEngineCalls();
    // A reply has to arrive before resume; the test expects a resume with no reply to report
    // failure.
    if (reply != null) {
      controller.newIntent(reply);
    }
    controller.resume();
    idle();
  }

  private Intent viberReply(String query)
  {
    String scheme = controller.get().getString(R.string.viber_auth_scheme);
    return new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://auth?" + query));
  }

  @Test
  public void viberReplyDeliversTheTokenAndNoReplyFails()
  {
    startGame();
    viberLogin(viberReply("authorized=0&token=vbt"));
    // authorized=0 with a token counts as success: the token is passed and no failure is reported.
    assertTrue(engineCalls().toString(), engineCalls().contains("ViberLoginFinished(vbt)"));
    assertFalse(engineCalls().toString(), engineCalls().contains("ViberLoginFail(Fail)"));

    viberLogin(null);
    assertTrue(engineCalls().toString(), engineCalls().contains("ViberLoginFail(Fail)"));
  }

  @Test
  public void viberRefusedOrUnaskedReplyFails()
  {
    startGame();
    viberLogin(viberReply("authorized=1&token=vbt"));
    // authorized=1 is a refusal and is reported as exactly one failure, not a second one from the
    // resume.
    assertEquals(1, engineCalls().stream().filter("ViberLoginFail(Fail)"::equals).count());

    clearEngineCalls();
    controller.newIntent(viberReply("authorized=0&token=vbt"));
    // A reply that arrives while no login is in progress also fails and passes no token.
    assertTrue(engineCalls().toString(), engineCalls().contains("ViberLoginFail(Fail)"));
    assertFalse(engineCalls().toString(), engineCalls().contains("ViberLoginFinished(vbt)"));
    assertFalse(MainActivity.mViberLoginInProgress);
  }
}
