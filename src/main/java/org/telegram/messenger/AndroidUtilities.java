/*
 * Static helpers for density, the main thread, the soft keyboard and asset fonts. dp and
 * getTypeface read ApplicationLoader.applicationContext, so it must be set before they are called.
 */
package org.telegram.messenger;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.HashMap;

public class AndroidUtilities {

    private static final HashMap<String, Typeface> typefaceCache = new HashMap<>();
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static int dp(float value) {
        // Zero maps to zero without touching the context.
        if (value == 0) {
            return 0;
        }
        float density = ApplicationLoader.applicationContext.getResources().getDisplayMetrics().density;
        // Rounds up: density 2.75 and value 15 give 41.25, hence 42, and any positive value yields
        // at least one pixel.
        return (int) Math.ceil(density * value);
    }

    public static void runOnUIThread(Runnable runnable) {
        runOnUIThread(runnable, 0);
    }

    public static void runOnUIThread(Runnable runnable, long delay) {
        if (delay == 0) {
            // Even with no delay the runnable is queued on the main looper rather than run inline,
            // so when called from the main thread it runs after the caller returns.
            uiHandler.post(runnable);
        } else {
            uiHandler.postDelayed(runnable, delay);
        }
    }

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        // Takes focus first, because the soft input attaches to the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Skips the hide when no input method is active.
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** A font from the assets, loaded once; null when the asset can not be read. */
    public static Typeface getTypeface(String assetPath) {
        // Holding the cache lock makes concurrent first calls for one path create the font only
        // once.
        synchronized (typefaceCache) {
            // A failed load is not cached, so a later call tries the asset again.
            if (!typefaceCache.containsKey(assetPath)) {
                try {
                    Typeface t = Typeface.createFromAsset(ApplicationLoader.applicationContext.getAssets(), assetPath);
                    typefaceCache.put(assetPath, t);
                } catch (Exception e) {
                    FileLog.e("Could not get typeface '" + assetPath + "' because " + e.getMessage());
                    return null;
                }
            }
            return typefaceCache.get(assetPath);
        }
    }
}
