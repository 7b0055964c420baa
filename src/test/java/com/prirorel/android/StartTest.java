/*
 * Checks what a normal start leaves behind: the engine resumed, the GL view shown, the soft
 * keyboard's text edit gone, billing ready, and the Adjust and Tapjoy hooks called, as their logs
 * show.
 */
package com.prirorel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

public class StartTest extends GameTestCase
{
  @Test
  public void startOpensTheGameScreenAndTheEngine()
  {
    MainActivity activity = startGame();

    assertTrue(engineCalls().toString(), engineCalls().contains("onResume()"));
    assertTrue(activity.mGL_View.isShown());
    assertEquals(View.GONE, activity.m_softKeyboard.getTextEdit().getVisibility());
    assertTrue(NativeEngine.IsBillingReady());
    assertTrue(logged("Adjust", "onCreate"));
    assertTrue(logged("Tapjoy", "onActivityStart"));
  }
}
