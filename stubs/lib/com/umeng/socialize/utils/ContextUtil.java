// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves: the running app's package name.
package com.umeng.socialize.utils;

import android.app.AppGlobals;

public final class ContextUtil {
    private ContextUtil() {
    }

    public static String getPackageName() {
        return AppGlobals.getInitialPackage();
    }
}
