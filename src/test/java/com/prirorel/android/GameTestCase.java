package com.prirorel.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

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
}
