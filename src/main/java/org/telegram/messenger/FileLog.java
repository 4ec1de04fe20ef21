/*
 * Static helpers that send error text, or a throwable with its stack trace, to the Android log
 * under one tag.
 */
package org.telegram.messenger;

import android.util.Log;

public class FileLog {

    private static final String TAG = "tmessages";

    public static void e(String message) {
        // String.valueOf turns a null message into the text "null" rather than failing.
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(Throwable e) {
        Log.e(TAG, "", e);
    }
}
