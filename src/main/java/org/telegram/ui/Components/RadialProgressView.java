/*
 * A ProgressBar that both constructors switch to indeterminate mode, so it keeps animating without
 * any progress value being set.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinning progress circle shown while a list loads.
 */
public class RadialProgressView extends ProgressBar {

    public RadialProgressView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public RadialProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
