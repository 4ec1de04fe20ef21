/*
 * Wraps the platform alert in a builder that edits one dialog made at construction instead of
 * collecting settings. Every setter applies at once and returns the builder; create and show both
 * return that same instance, so one builder yields only one dialog.
 */
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's alert: a title, a message and up to two buttons.
 */
public class AlertDialog extends android.app.AlertDialog {

    public AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final AlertDialog dialog;

        public Builder(Context context) {
            dialog = new AlertDialog(context);
        }

        public Builder setTitle(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            // A second call for the same button replaces its text and listener.
            dialog.setButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, text, listener);
            return this;
        }

        public AlertDialog create() {
            return dialog;
        }

        public AlertDialog show() {
            dialog.show();
            return dialog;
        }
    }
}
