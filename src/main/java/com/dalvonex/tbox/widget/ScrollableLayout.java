/*
 * Measures the first child at its natural height and records it as mMaxY, then measures the whole
 * layout mMaxY taller, so that once scrolled by mMaxY the rest exactly fills the visible height.
 * Touches pass to the children until onInterceptTouchEvent sees a drag past the touch slop that
 * should move the header; from then on onTouchEvent scrolls the layout by the finger's movement.
 * Every scroll goes through scrollTo, which clamps to 0..mMaxY, keeps mCurrentY and notifies the
 * listener.
 */
package com.dalvonex.tbox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A vertical layout whose first child is a header that scrolls away before the list below it (the helper's current
 * scrollable container) scrolls, and comes back when that list is at its top and the drag goes down. The content
 * below the header gets the layout's full height. setCanScroll(false) keeps the header in place.
 */
public class ScrollableLayout extends LinearLayout {

    public interface OnScrollListener {
        void onScroll(int currentY, int oldY, int maxY);
    }

    private final ScrollableHelper mHelper = new ScrollableHelper();
    /**
     * Distance a finger must move before a gesture counts as a drag.
     */
    private final int mTouchSlop;
    private OnScrollListener mOnScrollListener;
    private boolean mCanScroll = true;
    /**
     * Header height from the last measure; the scroll range is 0..mMaxY.
     */
    private int mMaxY;
    /**
     * Clamped scroll position, kept equal to getScrollY by scrollTo.
     */
    private int mCurrentY;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ScrollableHelper getHelper() {
        return mHelper;
    }

    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View header = getChildCount() > 0 ? getChildAt(0) : null;
        if (header != null && header.getVisibility() != GONE) {
            // An unspecified height lets the header take its full natural height, however small
            // the layout is.
            measureChildWithMargins(header, widthMeasureSpec, 0, MeasureSpec.UNSPECIFIED, 0);
            mMaxY = header.getMeasuredHeight();
        } else {
            mMaxY = 0;
        }
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // e.g. visible height 1000 and header 300 give an exact height of 1300; with
        // setCanScroll(false) or an unspecified height the parent's spec is kept.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && mCanScroll) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height + mMaxY, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mCanScroll) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Both reset at the start of each gesture.
                mDownY = mLastY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (Math.abs(dy) > mTouchSlop) {
                    // up: hide the header first; down: show it again once the list is at its top
                    mDragging = dy < 0 ? mCurrentY < mMaxY : mCurrentY > 0 && mHelper.isTop();
                    // mLastY restarts here, so the first scroll step in onTouchEvent measures from
                    // the point where the drag was taken, not from the down point.
                    mLastY = ev.getY();
                }
                break;
            default:
                // Up or cancel ends any drag.
                mDragging = false;
                break;
        }
        // Once true, the children get a cancel and the rest of the gesture comes to onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mCanScroll) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                // Claiming the down keeps the later moves of a gesture that no child took.
                return true;
            case MotionEvent.ACTION_MOVE:
                // e.g. last 500, now 480: scrollBy(0, 20) moves the content up and hides 20 more
                // pixels of header, until the clamp stops it at mMaxY.
                scrollBy(0, (int) (mLastY - ev.getY()));
                mLastY = ev.getY();
                return true;
            default:
                mDragging = false;
                return true;
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // e.g. with mMaxY 300, a request of 350 becomes 300 and one of -10 becomes 0.
        y = Math.max(0, Math.min(y, mMaxY));
        int oldY = mCurrentY;
        mCurrentY = y;
        super.scrollTo(x, y);
        // Skipped when the clamp left the position unchanged.
        if (mOnScrollListener != null && oldY != y) {
            mOnScrollListener.onScroll(y, oldY, mMaxY);
        }
    }

    @Override
    public void scrollBy(int x, int y) {
        // Adds to mCurrentY, which matches getScrollY because every scroll here goes through
        // scrollTo.
        scrollTo(getScrollX() + x, mCurrentY + y);
    }
}
