/*
 * Checks the renderer's frame loop, how lifecycle events reach the engine and the other services,
 * and how a display cutout reaches the engine and lays out the soft keyboard's text edit. The
 * renderer is taken from the activity's GLSurfaceView and driven from a separate thread through
 * onGlThread, and the main looper is then idled so work posted back to it completes before the
 * assertions. Lifecycle steps go through the shared controller, and the cutout is fed through the
 * decor view's dispatchApplyWindowInsets.
 */
package com.prirorel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Insets;
import android.opengl.GLSurfaceView;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The frame loop, the lifecycle and the display cutout. */
public class ScreenTest extends GameTestCase
{
  /** Runs the renderer's callbacks on a thread of their own, as GLSurfaceView's GL thread does. */
  private static void onGlThread(Runnable frame) throws Exception
  {
    // A new single-thread executor per call keeps each batch of callbacks on one thread apart from
    // the test thread.
    ExecutorService gl = Executors.newSingleThreadExecutor();
    try {
      // get rethrows any exception from the callbacks, so a crash in the renderer fails the test,
      // and the 5 second limit turns a hang into a failure.
      gl.submit(frame).get(5, TimeUnit.SECONDS);
    } finally {
      // Shutting down in finally releases the thread even when get times out or throws.
      gl.shutdown();
    }
  }

  @Test
  public void frameLoopInitsAndStepsTheEngineInLandscape() throws Exception
  {
    MainActivity activity = startGame();
    GLSurfaceView.Renderer renderer = renderer(activity.mGL_View);
    // A new process whose start found a crash.
    GameApp.mIsCrashDetected = true;
    // With the popup not shown yet, the first frame is expected to report the crash exactly once.
    GameApp.mIsCrashPopupShowed = false;
    clearEngineCalls();

    onGlThread(() -> {
      renderer.onSurfaceCreated(null, null);
      renderer.onSurfaceChanged(null, 1280, 720);
      renderer.onDrawFrame(null);
      // The portrait resize and the frame after it are expected to add no engine call: the list
      // holds a single init with 1280 by 720 and a single step.
      renderer.onSurfaceChanged(null, 720, 1280);
      renderer.onDrawFrame(null);
    });
    idle();

    // Order matters: onDeviceLost comes before init, and the crash report comes after init and
    // before the first step.
    assertEquals(Arrays.asList("onDeviceLost()", "init(1280, 720)", "onCrashlyticsDidDetectCrashDuringPreviousExecution()", "step()"), engineCalls());
    assertTrue(activity.mGL_View.getKeepScreenOn());

    NativeEngine.SetKeepScreenOn(false);
    // The flag is applied when a frame is drawn, so a frame runs before the view is checked.
    onGlThread(() -> renderer.onDrawFrame(null));
    idle();
    assertFalse(activity.mGL_View.getKeepScreenOn());
  }

  @Test
  public void lifecycleReachesTheEngineAdsPlayGamesAndBilling()
  {
    MainActivity activity = startGame();
    NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    // A posted notification lets the test check that the pause and resume cycle removes it.
    notifications.notify(1, new Notification.Builder(activity, "game").setSmallIcon(R.drawable.ic_lollipop_notif).build());
    clearEngineCalls();

    controller.pause();
    controller.windowFocusChanged(false);
    controller.resume();
    controller.windowFocusChanged(true);
    idle();

    assertEquals(Arrays.asList("onPause()", "onWindowFocusChanged(false)", "onResume()", "onWindowFocusChanged(true)"), engineCalls());
    assertTrue(logged("BLApplovinMaxAds", "onPause"));
    assertTrue(logged("BLApplovinMaxAds", "onResume"));
    // With no account signed in, the lifecycle is expected to try a silent Play Games sign-in and
    // log that no account exists.
    assertTrue(logged("PlayGames", "silentSignIn no account"));
    assertEquals(0, shadowOf(notifications).size());

    // Pausing, stopping and destroying the activity is expected to end the process with status 0,
    // after which billing is no longer ready and analytics has uploaded.
    assertEquals(0, exitStatusOf(() -> controller.pause().stop().destroy()));
    assertFalse(NativeEngine.IsBillingReady());
    assertTrue(logged("Localytics", "upload"));
  }

  @Test
  public void displayCutoutReachesTheEngineAndSizesTheTextEdit()
  {
    MainActivity activity = startGame();
    clearEngineCalls();

    // A cutout of 80 on the left and 60 on the right, none at top or bottom.
    WindowInsets insets = new WindowInsets.Builder().setDisplayCutout(new DisplayCutout(Insets.of(80, 0, 60, 0), null, null, null, null)).build();
    activity.getWindow().getDecorView().dispatchApplyWindowInsets(insets);
    // The cutout reaches the engine in left, top, right, bottom order, followed by an
    // orientation-change notice.
    assertEquals(Arrays.asList("setDisplayCutouts(80, 0, 60, 0)", "onChangeDisplayOrientation()"), engineCalls());

    NativeEngine.SetScreenKeyboardVisibility(true);
    idle();
    View edit = activity.m_softKeyboard.getTextEdit();
    // Showing the keyboard sizes the text edit; its params are read while it is shown and checked
    // after it is hidden.
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) edit.getLayoutParams();
    NativeEngine.SetScreenKeyboardVisibility(false);
    idle();
    // The edit spans the layout less both cutouts and starts after the left one.
    assertEquals(((View) edit.getParent()).getWidth() - 140, params.width);
    assertEquals(80, params.leftMargin);
  }
}
