/*
 * Prints the engine calls logged during startup and the view tree that results, asserting nothing.
 * It runs with the plain Robolectric runner rather than through GameTestCase, so it shows what
 * startup produces instead of checking it.
 */
package com.prirorel.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the program under Robolectric: GameApp, then MainActivity through create, start and
 * resume; idles the main looper and prints what reached the engine and the screen's views.
 * Run it with: mvn -q test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame
{
  @Test
  public void start()
  {
    // Building through visible attaches the window, so isShown in the printout reflects real
    // visibility.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
    shadowOf(Looper.getMainLooper()).idle();

    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Consts.LogTag)) {
      // Engine calls are picked out of the program's log tag by their "engine: " prefix.
      if (item.msg.startsWith("engine: ")) {
        System.out.println(item.msg);
      }
    }
    printViews(activity.getWindow().getDecorView(), "");
  }

  private static void printViews(View view, String indent)
  {
    // Each level of the tree adds two spaces of indent; isShown is true only when the view and all
    // its ancestors are visible.
    System.out.println(indent + view.getClass().getName() + (view.isShown() ? " (shown)" : ""));
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        printViews(group.getChildAt(i), indent + "  ");
      }
    }
  }
}
