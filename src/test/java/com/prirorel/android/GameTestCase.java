package com.prirorel.android;

import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

/** Starts the game screen as Android does and reads what reached the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestCase
{
  protected ActivityController<MainActivity> controller;

  protected MainActivity startGame()
  {
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    idle();
    return controller.get();
  }

  protected static void idle()
  {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The engine calls logged so far, as "name(args)". */
  protected static List<String> engineCalls()
  {
    List<String> calls = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Consts.LogTag)) {
      if (item.msg.startsWith("engine: ")) {
        calls.add(item.msg.substring("engine: ".length()));
      }
    }
    return calls;
  }

  protected static void clearEngineCalls()
  {
    ShadowLog.clear();
  }

  /** The renderer that GLSurfaceView's own thread calls; Robolectric never runs that thread. */
  protected static GLSurfaceView.Renderer renderer(GLSurfaceView view)
  {
    return ReflectionHelpers.getField(view, "mRenderer");
  }

  /** What was logged under tag, a message a line. */
  protected static String log(String tag)
  {
    StringBuilder text = new StringBuilder();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
      text.append(item.msg).append('\n');
    }
    return text.toString();
  }

  /** Whether a message starting with start was logged under tag. */
  protected static boolean logged(String tag, String start)
  {
    return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.startsWith(start));
  }

  /** Runs what ends the process with System.exit, stopping the exit; gives its status, -1 if none. */
  protected static int exitStatusOf(Runnable run)
  {
    int[] exit = { -1 };
    System.setSecurityManager(new SecurityManager()
    {
      @Override
      public void checkPermission(Permission perm)
      {
      }

      @Override
      public void checkExit(int status)
      {
        exit[0] = status;
        throw new SecurityException("exit");
      }
    });
    try {
      run.run();
    }
    catch (SecurityException e) {
      // System.exit stopped here
    }
    finally {
      System.setSecurityManager(null);
    }
    return exit[0];
  }
}
