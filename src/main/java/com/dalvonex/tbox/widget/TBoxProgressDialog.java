/*
 * Builds its content once in the constructor: a row with a spinner and a message view, inside 16dp
 * padding. show(message, cancelable) sets the text and whether the back key cancels it before
 * showing, so one instance can be shown again with another message.
 */
package com.dalvonex.tbox.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;

/**
 * A small dialog with a spinner and a message, shown while a request runs.
 */
public class TBoxProgressDialog extends Dialog {

    private final TextView messageView;

    public TBoxProgressDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = AndroidUtilities.dp(16);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        // Left padding only, to space the text from the spinner.
        messageView.setPadding(padding, 0, 0, 0);
        layout.addView(messageView);
        setContentView(layout);
    }

    public void show(String message, boolean cancelable) {
        messageView.setText(message);
        setCancelable(cancelable);
        show();
    }
}
