/*
 * Reserves a title-height gap above each row that starts a new suspension tag, paints the title
 * into that gap beneath the rows, and paints the current section's title over the rows at the top
 * edge. All three steps read tags through row(position), which treats positions outside the data
 * list as rows without a title, so extra views past the list get none.
 */
package com.dalvonex.indexlib.suspension;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import java.util.List;

/**
 * Section titles of an indexed list: a bar with the row's suspension tag above the first row of each tag, and the
 * current section's bar kept at the top while the list scrolls. The rows are the data list given (null: none).
 */
public class SuspensionDecoration extends RecyclerView.ItemDecoration {

    private List<? extends ISuspensionInterface> mDatas;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mBounds = new Rect();
    /**
     * Pixel sizes fixed at construction: a 28 dp bar, 14 sp text and a 16 dp left inset.
     */
    private final int mTitleHeight;
    private final int mTitleFontSize;
    private int mColorTitleBg = 0xFFEEEEEE;
    private int mColorTitleFont = 0xFF999999;
    private final int mPaddingLeft;

    public SuspensionDecoration(Context context, List<? extends ISuspensionInterface> datas) {
        mDatas = datas;
        mTitleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, context.getResources().getDisplayMetrics());
        mTitleFontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
        mPaddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        mPaint.setTextSize(mTitleFontSize);
    }

    public SuspensionDecoration setmDatas(List<? extends ISuspensionInterface> mDatas) {
        this.mDatas = mDatas;
        return this;
    }

    public SuspensionDecoration setColorTitleBg(int colorTitleBg) {
        mColorTitleBg = colorTitleBg;
        return this;
    }

    public SuspensionDecoration setColorTitleFont(int colorTitleFont) {
        mColorTitleFont = colorTitleFont;
        return this;
    }

    /** The data row of an adapter position, or null for a footer or an empty view. */
    private ISuspensionInterface row(int position) {
        // A position of -1, RecyclerView.NO_POSITION, also lands here as no row.
        if (mDatas == null || position < 0 || position >= mDatas.size()) {
            return null;
        }
        return mDatas.get(position);
    }

    /** Whether a title bar goes above the row: it starts a new tag. */
    private boolean startsSection(int position) {
        ISuspensionInterface row = row(position);
        if (row == null || !row.isShowSuspension() || row.getSuspensionTag() == null) {
            return false;
        }
        // Position 0 has no previous row, so the first data row gets a title whenever it shows
        // one.
        ISuspensionInterface previous = row(position - 1);
        return previous == null || !row.getSuspensionTag().equals(previous.getSuspensionTag());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        // Only the top grows, by one bar height, leaving the gap onDraw paints into.
        outRect.set(0, startsSection(position) ? mTitleHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int position = params.getViewLayoutPosition();
            if (startsSection(position)) {
                // The bar ends where the child's top margin begins, filling exactly the offset
                // reserved above it.
                int bottom = child.getTop() - params.topMargin;
                // startsSection has already checked that the row and its tag are non-null.
                drawTitle(c, left, bottom - mTitleHeight, right, bottom, row(position).getSuspensionTag());
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A LinearLayoutManager is needed to ask for the first visible position.
        if (!(parent.getLayoutManager() instanceof LinearLayoutManager) || parent.getChildCount() == 0) {
            return;
        }
        int position = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        ISuspensionInterface row = row(position);
        if (row == null || !row.isShowSuspension() || row.getSuspensionTag() == null) {
            return;
        }
        int top = parent.getPaddingTop();
        // the next section's title pushes this one up
        ISuspensionInterface next = row(position + 1);
        RecyclerView.ViewHolder holder = parent.findViewHolderForLayoutPosition(position);
        View child = holder == null ? null : holder.itemView;
        boolean pushed = false;
        // The first visible row ends its section and its bottom is less than a bar height below
        // the top, so the next title, drawn just under that bottom, would overlap. With an 84 px
        // bar, a 100 px row at top -30 ends at 70 and the pinned title moves up 14 px, so the two
        // bars meet edge to edge.
        if (child != null && next != null && !row.getSuspensionTag().equals(next.getSuspensionTag())
                && child.getHeight() + child.getTop() < mTitleHeight) {
            c.save();
            pushed = true;
            c.translate(0, child.getHeight() + child.getTop() - mTitleHeight);
        }
        drawTitle(c, parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mTitleHeight, row.getSuspensionTag());
        if (pushed) {
            // Restoring undoes the shift, so later drawing on this canvas is not moved.
            c.restore();
        }
    }

    private void drawTitle(Canvas c, int left, int top, int right, int bottom, String tag) {
        // One paint serves both bar and text, so its colour is set before each.
        mPaint.setColor(mColorTitleBg);
        c.drawRect(left, top, right, bottom, mPaint);
        mPaint.setColor(mColorTitleFont);
        mPaint.getTextBounds(tag, 0, tag.length(), mBounds);
        // Half the space left by the text height is kept below the baseline: an 84 px bar with 30
        // px text puts it 27 px above the bottom.
        c.drawText(tag, left + mPaddingLeft, bottom - (mTitleHeight - mBounds.height()) / 2, mPaint);
    }
}
