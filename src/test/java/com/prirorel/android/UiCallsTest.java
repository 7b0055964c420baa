/*
 * Checks the calls the engine makes into the Android side: message boxes, links and sharing, store
 * and Facebook links, failed launches, video playback, the clipboard, keep-screen-on, minimizing,
 * the notification permission and shutdown. fromEngine runs a call on a daemon thread of its own,
 * and awaitDialog polls the main looper until a new dialog appears, so a blocking message box can
 * be seen and answered from the test thread. Results of started screens are fed back through the
 * activity's shadow, and engine callbacks are read from the call list.
 */
package com.prirorel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.browser.customtabs.CustomTabsIntent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


public class UiCallsTest extends GameTestCase
{
  /** Runs the call on another thread, as the engine does, and returns that thread. */
  private static Thread fromEngine(Runnable call)
  {
    Thread thread = new Thread(call);
    // Daemon, so a call still blocked when the test ends does not keep the JVM running.
    thread.setDaemon(true);
    thread.start();
    return thread;
  }

  /** Idles the main looper until a dialog other than the one before has been shown. */
  private static AlertDialog awaitDialog(AlertDialog before) throws InterruptedException
  {
    // At most 2000 rounds of a 1 ms sleep and an idle; after that the latest dialog is returned
    // even if it is still the old one, so a missing dialog fails an assertion instead of hanging.
    for (int i = 0; i < 2000 && ShadowAlertDialog.getLatestAlertDialog() == before; i++) {
      Thread.sleep(1);
      idle();
    }
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  private static void ok(AlertDialog dialog)
  {
    // ok() presses the negative-slot button; the tests expect that press to end a blocking box and
    // to fire the async callback.
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    idle();
  }

  @Test
  public void messageBoxBlocksUntilOkAndAsyncCallsBackOnOk() throws InterruptedException
  {
    startGame();
    AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
    Thread engine = fromEngine(() -> NativeEngine.ShowMessageBox("text", "title", false));
    AlertDialog dialog = awaitDialog(before);
    assertEquals("text", shadowOf(dialog).getMessage().toString());
    assertEquals("title", shadowOf(dialog).getTitle().toString());
    engine.join(50);
    // The short join times out, which shows ShowMessageBox is still blocked while the dialog is
    // open.
    assertTrue(engine.isAlive());
    ok(dialog);
    engine.join(5000);
    assertFalse(engine.isAlive());
    // After OK the engine thread returns and the dialog is dismissed.
    assertFalse(dialog.isShowing());

    // A cancelable box left with back ends the wait as OK does.
    engine = fromEngine(() -> NativeEngine.ShowMessageBox("back", "", true));
    dialog = awaitDialog(dialog);
    dialog.cancel();
    idle();
    engine.join(5000);
    assertFalse(engine.isAlive());

    // The async box returns at once, so joining the engine thread does not wait for the dialog.
    fromEngine(() -> NativeEngine.ShowMessageBoxAsync("async", "", true, 7)).join(5000);
    dialog = awaitDialog(dialog);
    assertEquals("async", shadowOf(dialog).getMessage().toString());
    clearEngineCalls();
    ok(dialog);
    // OK on the async box calls back into the engine with the id 7 that was passed in.
    assertEquals("[callNativeCallback(7)]", engineCalls().toString());
  }

  @Test
  public void linksAndSharingStartTheirIntents()
  {
    ShadowActivity activity = shadowOf(startGame());
    NativeEngine.OpenURL("https://example.com/a");
    Intent chooser = activity.getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_VIEW, inner.getAction());
    // OpenURL starts a chooser that wraps a view Intent for the URL.
    assertEquals("https://example.com/a", inner.getDataString());

    NativeEngine.OpenCustomTabs("https://example.com/b");
    Intent tabs = activity.getNextStartedActivity();
    assertEquals("https://example.com/b", tabs.getDataString());
    // Custom tabs are opened with URL-bar hiding turned on.
    assertTrue(tabs.getBooleanExtra(CustomTabsIntent.EXTRA_ENABLE_URLBAR_HIDING, false));

    // Of the five strings, the second becomes the subject and the third the text; the fourth is
    // only shown when no app takes the share, as failedLaunchesEndInAToast shows.
    NativeEngine.ShareMessage("text", "subject", "message", "failed", "Send");
    chooser = activity.getNextStartedActivity();
    inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, inner.getAction());
    assertEquals("subject", inner.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals("message", inner.getStringExtra(Intent.EXTRA_TEXT));

    NativeEngine.SendMail("me@example.com", "subj", "body", "failed");
    inner = activity.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    // Subject and body are carried as query parameters of the mailto link.
    assertEquals("mailto:me@example.com?subject=subj&body=body", inner.getDataString());

    NativeEngine.GotoMarketplace();
    inner = activity.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    // With no store app resolved, the marketplace opens the web store page.
    assertEquals("https://play.google.com/store/apps/details?id=com.evogames.slavsforvk", inner.getDataString());

    NativeEngine.OpenFacebookURL("https://facebook.com/page");
    inner = activity.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    // With no Facebook app installed, the page URL is opened as given.
    assertEquals("https://facebook.com/page", inner.getDataString());
  }

  /** Runs the call from the engine's thread and returns the toast it ended in. */
  private static String toastOf(Runnable call) throws InterruptedException
  {
    // join waits up to 5 seconds for the engine thread, and the idle then runs the toast it
    // posted.
    fromEngine(call).join(5000);
    idle();
    return ShadowToast.getTextOfLatestToast();
  }

  @Test
  public void failedLaunchesEndInAToast() throws InterruptedException
  {
    startGame();
    // With checkActivities on, starting an Intent that nothing resolves throws
    // ActivityNotFoundException.
    shadowOf(GameApp.getInstance()).checkActivities(true);
    String notFound = "android.content.ActivityNotFoundException";
    // Link failures show the exception's text, while share and mail show the message the caller
    // passed.
    assertTrue(toastOf(() -> NativeEngine.OpenURL("https://example.com")).startsWith(notFound));
    // Reset, so the next check cannot pass on the first toast's text.
    ShadowToast.reset();
    assertTrue(toastOf(() -> NativeEngine.OpenCustomTabs("https://example.com")).startsWith(notFound));
    assertEquals("no share", toastOf(() -> NativeEngine.ShareMessage("t", "s", "m", "no share", "Send")));
    assertEquals("no mail", toastOf(() -> NativeEngine.SendMail("me@example.com", "s", "b", "no mail")));
  }

  @Test
  public void storeAndFacebookAppsGetTheirOwnLinks()
  {
    MainActivity main = startGame();
    ResolveInfo store = new ResolveInfo();
    store.activityInfo = new ActivityInfo();
    store.activityInfo.name = "Store";
    store.activityInfo.applicationInfo = new ApplicationInfo();
    store.activityInfo.applicationInfo.packageName = "com.android.vending";
    Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.evogames.slavsforvk"));
    // Registering a store app for the market link lets GotoMarketplace target that package
    // directly.
    shadowOf(main.getPackageManager()).addResolveInfoForIntent(market, store);
    NativeEngine.GotoMarketplace();
    Intent started = shadowOf(main).getNextStartedActivity();
    assertEquals("market://details?id=com.evogames.slavsforvk", started.getDataString());
    assertEquals("com.android.vending", started.getComponent().getPackageName());

    PackageInfo facebook = new PackageInfo();
    facebook.packageName = "com.facebook.katana";
    facebook.setLongVersionCode(3002850L);
    shadowOf(main.getPackageManager()).installPackage(facebook);
    NativeEngine.OpenFacebookURL("https://facebook.com/page");
    Intent inner = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("fb://facewebmodal/f?href=https://facebook.com/page", inner.getDataString());
  }

  private static Activity play(Intent intent, boolean toTheEnd)
  {
    // The player is built with the same Intent MainActivity started; its first content child is
    // the VideoView.
    Activity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals(intent.getStringExtra("uri"), shadowOf(video).getVideoPath());
    if (toTheEnd) {
      // Completion and an error must both finish the player.
      shadowOf(video).getOnCompletionListener().onCompletion(null);
    }
    else {
      shadowOf(video).getOnErrorListener().onError(null, 1, 0);
    }
    assertTrue(player.isFinishing());
    return player;
  }

  private static String result(MainActivity main, Intent started, Activity player)
  {
    clearEngineCalls();
    // The player's result code and Intent are delivered to MainActivity as if the player had
    // returned, and the callbacks this causes are returned as text.
    shadowOf(main).receiveResult(started, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
    return engineCalls().toString();
  }

  @Test
  public void videoPlaysAndReportsHowItEnded()
  {
    MainActivity main = startGame();
    NativeEngine.PlayVideo("/sdcard/intro.mp4", "");
    Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
    assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
    assertEquals("[onVideoPlayerResult(true)]", result(main, started, play(started, true)));
  }

  @Test
  public void videoErrorOrBackReportsFailure()
  {
    MainActivity main = startGame();
    NativeEngine.PlayVideo("/sdcard/missing.mp4", "");
    Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
    assertEquals("[onVideoPlayerResult(false)]", result(main, started, play(started, false)));

    Activity player = Robolectric.buildActivity(VideoPlayerActivity.class, started).setup().get();
    // Leaving with back also finishes the player and reports failure.
    player.onBackPressed();
    assertTrue(player.isFinishing());
    assertEquals("[onVideoPlayerResult(false)]", result(main, started, player));
  }

  @Test
  @SuppressWarnings("removal")
  public void clipboardScreenAppAndPermissionCalls() throws InterruptedException
  {
    MainActivity main = startGame();
    fromEngine(() -> NativeEngine.SetTextToPlatformClipboard("copied")).join(5000);
    // The clipboard is set from the engine thread, and the idle lets the posted change land before
    // it is read.
    idle();
    ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
    assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

    GLSurfaceView.Renderer renderer = renderer(main.mGL_View);
    // Here the renderer runs on the test thread; drawing a frame is when the keep-screen-on flag
    // is applied.
    renderer.onDrawFrame(null);
    assertTrue(main.mGL_View.getKeepScreenOn());
    NativeEngine.SetKeepScreenOn(false);
    renderer.onDrawFrame(null);
    assertFalse(main.mGL_View.getKeepScreenOn());

    NativeEngine.MinimizeApplication();
    Intent home = shadowOf(main).getNextStartedActivity();
    // Minimizing starts the home screen rather than finishing the activity.
    assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

    assertFalse(NativeEngine.IsNotificationPermissionGranted());
    NativeEngine.AskNotificationPermission();
    assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    shadowOf(GameApp.getInstance()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    // The permission starts out denied; asking requests POST_NOTIFICATIONS, and the check then
    // reflects a grant made through the shadow.
    assertTrue(NativeEngine.IsNotificationPermissionGranted());

    // Shutdown is expected to exit with status 0 and leave the activity finishing.
    assertEquals(0, exitStatusOf(NativeEngine::Shutdown));
    assertTrue(main.isFinishing());
  }
}
