/*
 * Lets a ViewPager nested in a scrolling parent share touches with it by direction. On each down
 * event the parent is told not to intercept. On each move, the raw screen distance since the
 * previous event decides: a move at least as horizontal as vertical keeps the parent out, and a
 * more vertical move lets it intercept. The event then goes through normal dispatch.
 */
package com.dalvonex.tbox.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollConflictViewPager extends ViewPager {

    private int lastX = -1;
    private int lastY = -1;

    public ScrollConflictViewPager(Context context) {
        super(context);
    }

    public ScrollConflictViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        int deltaX = 0;
        int deltaY = 0;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                deltaX += Math.abs(x - lastX);
                deltaY += Math.abs(y - lastY);

                // Moving from 100,200 to 110,203 gives 10 against 3, so the pager keeps the
                // gesture. Moving from 100,200 to 102,215 gives 2 against 15, so the parent may
                // take it.
                if (deltaX >= deltaY) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else getParent().requestDisallowInterceptTouchEvent(false);
                lastX = x;
                lastY = y;
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
