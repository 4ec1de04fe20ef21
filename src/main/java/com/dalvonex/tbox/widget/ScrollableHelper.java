/*
 * Holds the view that the layout treats as its scrolling list right now; isTop asks that view
 * whether it can scroll further up, and no view counts as at the top.
 */
package com.dalvonex.tbox.widget;

import android.view.View;

/**
 * Which list inside a ScrollableLayout takes the drag once the header is gone: the layout scrolls the header back
 * only while that list is at its top.
 */
public class ScrollableHelper {

    private View mCurrentScrollableContainer;

    public void setCurrentScrollableContainer(View scrollableContainer) {
        mCurrentScrollableContainer = scrollableContainer;
    }

    /** Whether the current list shows its first row at the top (or there is none). */
    public boolean isTop() {
        return mCurrentScrollableContainer == null || !mCurrentScrollableContainer.canScrollVertically(-1);
    }
}
