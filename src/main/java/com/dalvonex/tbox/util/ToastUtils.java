/*
 * Shows short toasts from either a string or a string resource. The resource overload looks up the
 * text and passes it to the string overload, where null or empty text shows nothing at all.
 */
package com.dalvonex.tbox.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils {

    private ToastUtils() {
    }

    public static void show(@NonNull Context context, @NonNull String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }

        Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void show(@NonNull Context context, @StringRes int resId) {
        String content = context.getString(resId);
        show(context, content);
    }
}
