/*
 * Reads the text colour of the platform's status-bar notification title style, falling back to
 * black when the style sets none.
 */
package com.dalvonex.tbox.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

public class NotificationColorUtils {

    private NotificationColorUtils() {
    }

    /** The text colour of the system notification theme, so custom notification text stays readable. */
    public static int getNotificationColor(Context context) {
        TypedArray a = context.obtainStyledAttributes(android.R.style.TextAppearance_StatusBar_EventContent_Title,
                new int[]{android.R.attr.textColor});
        try {
            return a.getColor(0, Color.BLACK);
        } finally {
            // TypedArray objects are pooled, so this one is recycled after the read, even when
            // getColor throws.
            a.recycle();
        }
    }
}
