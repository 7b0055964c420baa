/*
 * Bridges the engine's text input to an Android edit and the soft keyboard. The engine posts show
 * and hide messages to mHandler, which acts on the latest instance on the main thread. show fills
 * and focuses the edit and sets NativeEngine.mKeyboardVisible, after which every text change goes
 * to NativeEngine.tryReplaceText. A layout listener installed by setSoftKeyboardCallback derives
 * the keyboard height from the window's visible frame. It tells the callback when the keyboard
 * appears, disappears or the edit must be placed anew. A SoftKeyboard must be constructed before
 * the first message, since mHandler calls through mSingleton.
 */
package com.prirorel.android;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

/**
 * Owns the text edit that MainActivity lays over the GL view. The engine shows and hides it through
 * mHandler; while it is shown, its text goes to the engine.
 */
public class SoftKeyboard {
	/**
	 * Called from the layout listener on the main thread: show and hide when the keyboard height
	 * crosses zero, onSoftKeyboardOnScreen when the edit must be placed.
	 */
	public interface SoftKeyboardChanged {
		void onSoftKeyboardOnScreen();
		void onSoftKeyboardShow();
		void onSoftKeyboardHide();
	}

	/**
	 * The most recently created keyboard, the one mHandler shows and hides.
	 */
	private static SoftKeyboard mSingleton;

	/**
	 * NativeEngine.SetScreenKeyboardVisibility posts here from any thread: what 2 shows the edit
	 * with the text in obj, what 3 hides it.
	 */
	public static final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Messages with any other what value are ignored.
			if(msg.what == 2) {
				mSingleton.show((String) msg.obj);
			} else if(msg.what == 3) {
				mSingleton.hide();
			}
		}
	};

	private final ViewGroup mLayout;
	private final MainView mMainView;
	private final BLTextEdit mTextEdit;
	/**
	 * Kept so unRegisterSoftKeyboardCallback removes the same listener instance that was added.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;
	/**
	 * Keyboard height seen at the previous layout pass; 0 or less means no keyboard. The new
	 * height is compared with it to find the show and hide edges.
	 */
	private int mKeyboardHeight = 0;
	/**
	 * Edit height when the edit was last placed, so a change in the edit's own size, such as when
	 * it turns VISIBLE, also starts a placing.
	 */
	private int mTextEditHeight = 0;

	public SoftKeyboard(ViewGroup layout, MainActivity activity, MainView mainView) {
		mLayout = layout;
		mMainView = mainView;

		mTextEdit = new BLTextEdit(activity);
		mTextEdit.setSingleLine(true);
		// Done as the action key and no full-screen extract UI, so the edit stays over the game
		// view in landscape.
		mTextEdit.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		// Hidden until the engine posts a show.
		mTextEdit.setVisibility(View.GONE);
		mTextEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Filling the edit in show() happens before the keyboard counts as visible, so
				// only the user's edits reach the engine.
				if(NativeEngine.mKeyboardVisible) {
					NativeEngine.tryReplaceText(s.toString());
				}
			}
		});

		// Each new instance replaces the one mHandler acts on, so the keyboard of a recreated
		// activity takes over.
		mSingleton = this;
	}

	public BLTextEdit getTextEdit() {
		return mTextEdit;
	}

	private void show(String text) {
		Log.i(Consts.LogTag, "SoftKeyboard::show");
		mTextEdit.setFilters(NativeEngine.mEditorTextMaxLength);
		mTextEdit.setText(text);
		mTextEdit.setupListeners();
		mTextEdit.mMainView = mMainView;
		mTextEdit.setVisibility(View.VISIBLE);
		// Puts the cursor after the last character, for example at index 5 for "hello", so typing
		// appends.
		mTextEdit.setSelection(mTextEdit.length());
		// Set before focus so that the layout pass the keyboard causes already sees the edit as
		// shown and places it.
		NativeEngine.mKeyboardVisible = true;
		focus();
	}

	private void focus() {
		mTextEdit.requestFocus();
		getInputMethodManager().showSoftInput(mTextEdit, InputMethodManager.SHOW_IMPLICIT);
	}

	private void hide() {
		Log.i(Consts.LogTag, "SoftKeyboard::hide");
		// Cleared first so the layout passes caused by the keyboard closing no longer place or
		// refocus the edit.
		NativeEngine.mKeyboardVisible = false;
		getInputMethodManager().hideSoftInputFromWindow(mTextEdit.getWindowToken(), 0);
		mTextEdit.setVisibility(View.GONE);
		// The next show places the edit again.
		mTextEditHeight = 0;
	}

	private InputMethodManager getInputMethodManager() {
		return (InputMethodManager) mTextEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * Watches the layout: the keyboard height is what the visible display frame leaves below it.
	 * onSoftKeyboardOnScreen runs while the edit is shown and the keyboard or the edit's height
	 * changed, so the placing it does cannot start another round. A layout that leaves the edit
	 * without a size takes its focus away, so the edit is focused again once it is placed.
	 */
	public void setSoftKeyboardCallback(final SoftKeyboardChanged callback) {
		mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect frame = new Rect();
				mLayout.getWindowVisibleDisplayFrame(frame);
				// Example: a root 1920 tall with the visible frame ending at 1200 gives 720. When
				// the frame reaches the root's bottom, the result is 0.
				int keyboardHeight = mLayout.getRootView().getHeight() - frame.bottom;

				// Only edges fire: the show or hide callback runs once as the height crosses zero,
				// not on every pass.
				if(keyboardHeight > 0 && mKeyboardHeight <= 0) {
					callback.onSoftKeyboardShow();
				} else if(keyboardHeight <= 0 && mKeyboardHeight > 0) {
					callback.onSoftKeyboardHide();
				}

				if(NativeEngine.mKeyboardVisible && (keyboardHeight != mKeyboardHeight || mTextEdit.getHeight() != mTextEditHeight)) {
					mTextEditHeight = mTextEdit.getHeight();
					callback.onSoftKeyboardOnScreen();
					focus();
				}

				// Stored last so both comparisons above used the previous pass's height.
				mKeyboardHeight = keyboardHeight;
			}
		};
		mLayout.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
	}

	/**
	 * Pairs with setSoftKeyboardCallback, removing the listener it stored in mLayoutListener.
	 */
	public void unRegisterSoftKeyboardCallback() {
		mLayout.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
	}

	/**
	 * MainActivity sends every key here while the keyboard is shown, after the focused view has
	 * already had it; BLTextEdit.onKeyDown drops the repeated key down.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returns whether the edit handled the key.
		return mTextEdit.dispatchKeyEvent(event);
	}
}
