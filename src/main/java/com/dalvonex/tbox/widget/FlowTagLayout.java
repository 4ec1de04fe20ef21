/*
 * Lays out its children left to right and starts a new row when the next child, margins included,
 * would pass the right padding edge. Children come only from the adapter: setAdapter moves the
 * observer to the new adapter, and reloadData removes every child and asks for a new view per
 * position, attaching a click listener that reports that position. onMeasure and onLayout apply
 * the same wrapping rule, so children land where their rows were measured. Each row is as tall as
 * its tallest child with margins.
 */
package com.dalvonex.tbox.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Tags laid out in rows that wrap, one child per adapter item; the children are rebuilt when the
 * adapter's data changes. A tap on a tag reports its position.
 */
public class FlowTagLayout extends ViewGroup {

    private ListAdapter adapter;
    private OnTagClickListener onTagClickListener;
    /**
     * Any change or invalidation of the adapter's data rebuilds all tags.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            reloadData();
        }

        @Override
        public void onInvalidated() {
            reloadData();
        }
    };

    public FlowTagLayout(Context context) {
        super(context);
    }

    public FlowTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // Detached from the old adapter so its later changes no longer rebuild this layout.
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Runs even for a null adapter, which simply leaves no tags.
        reloadData();
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    private void reloadData() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied into a final local so each listener reports its own position.
            final int position = i;
            // convertView is always null, so each reload builds new views; the old ones were
            // removed above.
            final View tag = adapter.getView(i, null, this);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set later still applies to
                    // existing tags.
                    if (onTagClickListener != null) {
                        onTagClickListener.onItemClick(FlowTagLayout.this, tag, position);
                    }
                }
            });
            // onMeasure and onLayout cast every child's params to MarginLayoutParams.
            addView(tag, new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width left for rows inside the horizontal padding.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With no width limit, no row ever wraps and all children share one row.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int lineWidth = 0;
        int lineHeight = 0;
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // lineWidth > 0 keeps a child wider than the row from opening an empty row before it.
            // e.g. maxWidth 300 and children 120, 120, 100: after two the row is 240, and 240 +
            // 100 > 300, so the third starts row two; the width is 240, and the height is both row
            // heights added.
            if (!unbounded && lineWidth > 0 && lineWidth + childWidth > maxWidth) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        // The last row is never closed inside the loop, so it is counted here.
        width = Math.max(width, lineWidth) + getPaddingLeft() + getPaddingRight();
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize fits the wanted size into the limits of the parent's spec.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Right edge of the content in this view's own coordinates, so x and maxRight compare
        // directly.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            // The same rule as onMeasure: x > paddingLeft plays the part of lineWidth > 0, and
            // maxRight minus paddingLeft equals maxWidth.
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            // The child sits inside its margins; x advances by the full width with margins.
            child.layout(x + lp.leftMargin, y + lp.topMargin, x + lp.leftMargin + child.getMeasuredWidth(),
                    y + lp.topMargin + child.getMeasuredHeight());
            x += childWidth;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // The casts in onMeasure and onLayout rely on every child carrying MarginLayoutParams.
        return p instanceof MarginLayoutParams;
    }

    public interface OnTagClickListener {
        void onItemClick(FlowTagLayout parent, View view, int position);
    }
}
