/*
 * Adds nothing to FlycoTabLayout's SlidingTabLayout beyond its two constructors, so it is used
 * under this package's name.
 */
package com.dalvonex.tbox.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The market screens' tab row over a ViewPager: FlycoTabLayout's SlidingTabLayout, setViewPager(pager, titles).
 */
public class SlidingTabLayout extends com.flyco.tablayout.SlidingTabLayout {

    public SlidingTabLayout(Context context) {
        super(context);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
