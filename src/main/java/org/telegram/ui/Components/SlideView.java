/*
 * One vertical LinearLayout page with two hooks for subclasses: onNextPressed does nothing here,
 * and onBackPressed returns true.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * One page of the login flow; the pages override what their buttons and the back key do.
 */
public class SlideView extends LinearLayout {

    public SlideView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void onNextPressed() {
    }

    /**
     * The default of true lets the back press proceed; pages override this to return something
     * else.
     */
    public boolean onBackPressed() {
        return true;
    }
}
