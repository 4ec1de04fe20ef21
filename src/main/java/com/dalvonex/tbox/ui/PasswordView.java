/*
 * Sets up an EditText as a numeric password field capped at PASSWORD_LENGTH characters. A text
 * watcher checks the length after every change and hands the complete text to the listener. The
 * listener field is read at each change, so it can be set after construction. clearText empties
 * the field without firing the listener.
 */
package com.dalvonex.tbox.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

import org.telegram.messenger.AndroidUtilities;

/**
 * The six-digit pay-password input: digits show as dots, and the sixth digit hands the password
 * to the OnPasswordInputFinish listener.
 */
public class PasswordView extends EditText {

    public static final int PASSWORD_LENGTH = 6;

    private OnPasswordInputFinish mOnPasswordInputFinish;

    public interface OnPasswordInputFinish {
        void inputFinish(String password);
    }

    public PasswordView(Context context) {
        this(context, null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The filter cuts off typing or pasting past six characters. A pasted eight-digit string
        // becomes six digits and still fires the listener.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        setGravity(Gravity.CENTER);
        // Half an em of spacing spreads the dots apart.
        setLetterSpacing(0.5f);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires every time the length becomes six, including after deleting and retyping a
                // digit or a setText of six digits. Shorter text never fires.
                if (s.length() == PASSWORD_LENGTH && mOnPasswordInputFinish != null) {
                    mOnPasswordInputFinish.inputFinish(s.toString());
                }
            }
        });
    }

    public void setOnFinishInput(OnPasswordInputFinish onPasswordInputFinish) {
        mOnPasswordInputFinish = onPasswordInputFinish;
    }

    /**
     * Returns the current text, which may be shorter than six characters.
     */
    public String getPwdText() {
        return getText().toString();
    }

    public void clearText() {
        setText("");
    }

    /** Takes the focus and opens the keyboard. */
    public void setFocus() {
        requestFocus();
        AndroidUtilities.showKeyboard(this);
    }
}
