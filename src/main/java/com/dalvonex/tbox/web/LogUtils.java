/*
 * Thin wrappers over android.util.Log that write debug and error messages under one fixed tag.
 */
package com.dalvonex.tbox.web;

import android.util.Log;

/**
 * The API managers' log, under one tag.
 */
public class LogUtils {

    private static final String TAG = "TBox";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
