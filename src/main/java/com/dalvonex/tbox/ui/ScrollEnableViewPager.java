/*
 * A ViewPager whose swiping can be switched off. isCanScroll starts false, so touch paging stays
 * disabled until setCanScroll(true) is called.
 */
package com.dalvonex.tbox.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollEnableViewPager extends ViewPager {

    private boolean isCanScroll = false;

    public ScrollEnableViewPager(Context context) {
        super(context);
    }

    public ScrollEnableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so while paging is disabled the ViewPager never sees the event,
        // and returning false leaves it to the parent.
        return isCanScroll && super.onInterceptTouchEvent(ev);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isCanScroll && super.onTouchEvent(ev);
    }
}
