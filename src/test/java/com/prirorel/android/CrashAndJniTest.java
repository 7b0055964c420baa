package com.prirorel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CrashAndJniTest extends GameTestCase
{
  @After
  public void endProcess()
  {
    // Android ends the process after a crash; later tests start as a fresh one.
    GameApp.mIsCrashDetected = false;
    GameApp.mIsCrashPopupShowed = false;
  }

  @Test
  public void uncaughtExceptionStopsTheWatchdogAndTheNextStartReportsIt() throws Exception
  {
    MainActivity activity = startGame();
    RuntimeException crash = new IllegalStateException("crash");
    Thread thread = new Thread(() -> { throw crash; });
    thread.start();
    thread.join(10000);

    // The default handler GameApp found at start (the Crashlytics one) gets it after the watchdog stops.
    List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
    int watchdog = -1;
    int handler = -1;
    for (int i = 0; i < logs.size(); i++) {
      if (logs.get(i).msg.equals("engine: finishAnrWatchdog()")) {
        watchdog = i;
      }
      if (logs.get(i).throwable == crash && logs.get(i).tag.equals("Crashlytics")) {
        handler = i;
      }
    }
    assertTrue(watchdog + " " + handler, watchdog >= 0 && handler > watchdog);

    // The next start: the new process runs GameApp.onCreate, then the renderer gets its surface.
    GameApp.mIsCrashPopupShowed = false;
    RuntimeEnvironment.getApplication().onCreate();
    assertTrue(GameApp.mIsCrashDetected);
    clearEngineCalls();
    GLSurfaceView.Renderer renderer = renderer(activity.mGL_View);
    renderer.onSurfaceChanged(null, 1280, 720);
    renderer.onSurfaceChanged(null, 1280, 720);
    assertEquals(Arrays.asList("init(1280, 720)", "onCrashlyticsDidDetectCrashDuringPreviousExecution()", "init(1280, 720)"),
        engineCalls());
  }

  @Test
  public void jniChecksThrowAsTheEngineExpects()
  {
    startGame();
    clearEngineCalls();
    NativeEngine.TestAction();
    assertEquals(Collections.emptyList(), engineCalls());

    assertEquals("test jni exception", assertThrows(RuntimeException.class, NativeEngine::TestJniException).getMessage());

    Throwable e3 = assertThrows(NullPointerException.class, NativeEngine::TestJniExceptionChained);
    Throwable e2 = e3.getCause();
    Throwable e1 = e2.getCause();
    assertTrue(e2 instanceof NullPointerException && e1 instanceof NullPointerException && e1.getCause() == null);
    assertEquals("e3 e2 e1", e3.getMessage() + " " + e2.getMessage() + " " + e1.getMessage());
    assertEquals(2, frames(e3));
    assertEquals(4, frames(e2));
  }

  private static int frames(Throwable e)
  {
    int n = 0;
    while (e.getStackTrace()[n].getMethodName().equals("MakeChainedExcepion")) {
      n++;
    }
    return n;
  }
}
