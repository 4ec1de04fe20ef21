/*
 * An EditText subclass that adds no behaviour of its own: both constructors only pass their
 * arguments on to EditText.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text field of the action bar's search and of the login pages.
 */
public class EditTextBoldCursor extends EditText {

    public EditTextBoldCursor(Context context) {
        super(context);
    }

    public EditTextBoldCursor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
