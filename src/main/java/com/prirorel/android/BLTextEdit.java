/*
 * An edit box that passes the soft keyboard's text input to the native engine and gives focus back
 * to mMainView when the user finishes. BACK and ENTER are caught in two places: before the input
 * method in dispatchKeyEventPreIme, and again in onKeyDown. Each path requests focus on mMainView
 * and hides the keyboard through NativeEngine. setFilters caps the length and rejects some
 * characters, and setupListeners must be called for the Done action to reach the engine.
 */
package com.prirorel.android;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

public class BLTextEdit extends AppCompatEditText
{
    /**
     * Set by every constructor, so it holds the most recently constructed edit box; the Done
     * listener reaches mMainView through it rather than through this.
     */
    public static BLTextEdit self;

    /**
     * Static, so the duplicate check compares against the last key seen by any instance.
     */
    static String mPrevKeyAction;

    private int mMaxLength;

    public MainView mMainView;


    public BLTextEdit(final Context context)
    {
        super(context);
        self = this;
    }

    public BLTextEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        self = this;
    }

    public BLTextEdit(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        self = this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // An event whose string form equals the previous one is swallowed here, so the same press
        // delivered twice reaches neither the view nor the engine.
        String keyAction = event.toString();
        if(mPrevKeyAction != null)
        {
            if(keyAction.equals(mPrevKeyAction))//filter duplicated key press
                return true;
        }

        mPrevKeyAction = keyAction;

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ENTER:
                mMainView.requestFocus();
                NativeEngine.SetScreenKeyboardVisibility(false);
                return true;
        }


        return super.onKeyDown(keyCode, event);

    }


    public void setFilters(int maxLength)
    {

        mMaxLength = maxLength;


        //filter out the pilcrow sign, surrogates and other symbols
        InputFilter textFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend)
            {

                // One rejected character drops the whole inserted chunk, so typing or pasting
                // "ab¶" inserts nothing, while returning null keeps the source unchanged.
                for (int i = start; i < end; i++) {

                    char c = source.charAt(i);
                    int characterCategory = Character.getType(c);

                    if ((characterCategory == Character.OTHER_PUNCTUATION) && (c == '\u00B6'))
                    {
                        return "";
                    }
                    // Emoji and other characters outside the basic plane arrive as surrogate
                    // pairs, so they are rejected along with symbol characters such as ©.
                    if(characterCategory == Character.SURROGATE || characterCategory == Character.OTHER_SYMBOL)
                    {
                        return "";
                    }
                }
                return null;
            }
        };

        // Filters run in array order, so the length cap trims the input before the character check
        // sees it.
        setFilters(new InputFilter[] {new InputFilter.LengthFilter(mMaxLength), textFilter});
    }



    public void setupListeners()
    {

            setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE)
                    {
                        self.mMainView.requestFocus();
                        NativeEngine.SetScreenKeyboardVisibility(false);

                        // Code 10 is a line feed, sent to the engine as if Enter had been typed;
                        // returning false leaves the action unconsumed.
                        NativeEngine.onCharKeyReceive(10);
                        return false;
                    }
                    // Return true if you have consumed the action, else false.
                    return false;
                }});

    setOnFocusChangeListener(new OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View view, boolean hasFocus)
        {
            if(hasFocus)
            {
                Log.d(Consts.LogTag, "edit box get focus");
            }
            else
            {
                Log.d(Consts.LogTag, "edit box lose focus");

            }

        }
    });
}

@Override
public boolean dispatchKeyEventPreIme(KeyEvent event)
{
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
    {
        // Only the down event is consumed, and only while NativeEngine reports the keyboard
        // visible; otherwise the key goes on to the input method and onKeyDown.
        if (event.getAction() == KeyEvent.ACTION_DOWN && NativeEngine.mKeyboardVisible)
        {
            self.mMainView.requestFocus();
            NativeEngine.SetScreenKeyboardVisibility(false);
            return true;
        }
    }
    return super.dispatchKeyEventPreIme(event);
}
}
