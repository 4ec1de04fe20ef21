/*
 * Builds FrameLayout parameters from sizes and margins given in dp, converting them to pixels
 * while leaving the negative MATCH_PARENT and WRAP_CONTENT flags as they are.
 */
package org.telegram.ui.Components;

import android.widget.FrameLayout;

import org.telegram.messenger.AndroidUtilities;

/**
 * Layout parameters in dp; MATCH_PARENT and WRAP_CONTENT pass through.
 */
public class LayoutHelper {

    public static final int MATCH_PARENT = -1;
    public static final int WRAP_CONTENT = -2;

    /**
     * Negative sizes are the layout flags and pass through unchanged; any other size goes through
     * AndroidUtilities.dp, so 48 becomes its pixel value while -1 stays -1.
     */
    private static int getSize(float size) {
        return (int) (size < 0 ? size : AndroidUtilities.dp(size));
    }

    public static FrameLayout.LayoutParams createFrame(int width, float height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getSize(width), getSize(height), gravity);
        // Margins always go through dp, so a negative margin is scaled to pixels rather than
        // passed through like a size.
        layoutParams.setMargins(AndroidUtilities.dp(leftMargin), AndroidUtilities.dp(topMargin), AndroidUtilities.dp(rightMargin), AndroidUtilities.dp(bottomMargin));
        return layoutParams;
    }

    public static FrameLayout.LayoutParams createFrame(int width, float height) {
        return new FrameLayout.LayoutParams(getSize(width), getSize(height));
    }
}
