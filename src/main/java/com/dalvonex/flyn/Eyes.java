/*
 * Clears the translucent-status flag, lets the window draw its own status-bar background in
 * transparent colour, and lays content out fullscreen but stable, so views run beneath the bar.
 */
package com.dalvonex.flyn;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status-bar helper: lets an activity's content run under a transparent status bar.
 */
public class Eyes {

    public static void translucentStatusBar(Activity activity, boolean hideStatusBarBackground) {
        Window window = activity.getWindow();
        // The translucent flag is cleared first because, while set, it overrides the status-bar
        // colour set below.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
