package com.prirorel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import org.junit.Test;

public class KeyboardTest extends GameTestCase
{
  private BLTextEdit edit;

  private InputConnection show(String text, int maxLength)
  {
    NativeEngine.SetEditorText(text);
    NativeEngine.SetEditorTextMaxLength(maxLength);
    NativeEngine.SetScreenKeyboardVisibility(true);
    idle();
    return edit.onCreateInputConnection(new EditorInfo());
  }

  private void hidden()
  {
    idle();
    assertEquals(View.GONE, edit.getVisibility());
    assertFalse(NativeEngine.GetScreenKeyboardVisibility());
  }

  private static KeyEvent key(int action, int code, long time)
  {
    return new KeyEvent(time, time, action, code, 0);
  }

  @Test
  public void screenKeyboardShowsTheTextSendsEditsAndHides()
  {
    MainActivity activity = startGame();
    edit = activity.m_softKeyboard.getTextEdit();
    clearEngineCalls();
    InputConnection ime = show("abc", 5);
    assertEquals(View.VISIBLE, edit.getVisibility());
    assertEquals("abc", edit.getText().toString());
    assertTrue(edit.hasFocus());
    assertTrue(NativeEngine.GetScreenKeyboardVisibility());

    ime.commitText("defgh", 1);
    assertEquals("abcde", edit.getText().toString());
    assertEquals("[tryReplaceText(abcde)]", engineCalls().toString());

    ime.performEditorAction(EditorInfo.IME_ACTION_DONE);
    hidden();
    assertTrue(engineCalls().contains("onCharKeyReceive(10)"));

    show("x", 5);
    activity.getWindow().getDecorView().dispatchKeyEventPreIme(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1));
    hidden();

    show("x", 5);
    NativeEngine.SetScreenKeyboardVisibility(false);
    hidden();
  }

  @Test
  public void editFiltersDropRejectedInputAndKeepTheLimit()
  {
    edit = startGame().m_softKeyboard.getTextEdit();
    InputConnection ime = show("a", 3);
    ime.commitText("x\u00B6", 1);
    ime.commitText("\uD83D\uDE00", 1);
    ime.commitText("\u00A9", 1);
    assertEquals("a", edit.getText().toString());
    ime.commitText("bcd", 1);
    assertEquals("abc", edit.getText().toString());
    NativeEngine.SetScreenKeyboardVisibility(false);
    hidden();

    show("abcdef", 10);
    assertEquals("abcdef", edit.getText().toString());
    NativeEngine.SetScreenKeyboardVisibility(false);
    hidden();
  }

  @Test
  public void keysWhileShownTypeOnceAndEnterHides()
  {
    MainActivity activity = startGame();
    edit = activity.m_softKeyboard.getTextEdit();
    show("", 10);
    activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 2));
    activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 3));
    assertEquals("aa", edit.getText().toString());

    activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 4));
    hidden();
    assertTrue(activity.mGL_View.hasFocus());
  }
}
