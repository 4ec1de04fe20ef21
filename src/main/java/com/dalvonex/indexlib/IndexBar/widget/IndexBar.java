/*
 * A vertical letter strip whose letters are the fixed A to Z and # set or, after
 * setNeedRealIndex(true), only the tags found in the data. setmSourceDatas sorts the given list
 * and rebuilds the letters, so setNeedRealIndex must come before it to take effect; the hint view
 * and layout manager are read only on touch. Drawing and touch share one cell height, so a touched
 * cell maps to the letter drawn there.
 */
package com.dalvonex.indexlib.IndexBar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalvonex.indexlib.IndexBar.bean.BaseIndexPinyinBean;
import com.dalvonex.indexlib.IndexBar.helper.IIndexBarDataHelper;
import com.dalvonex.indexlib.IndexBar.helper.IndexBarDataHelperImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The letter bar beside an indexed list. setmSourceDatas sorts the rows by the pinyin of their targets (in place,
 * so the adapter and the section decoration given the same list agree) and takes the letters from them (only those
 * present with setNeedRealIndex, else A to Z and #). Touching a letter shows it in the pressed-hint view and
 * scrolls the layout manager to its first row.
 */
public class IndexBar extends View {

    public static final String[] INDEX_STRING = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private boolean isNeedRealIndex;
    /**
     * Starts as a modifiable copy, so INDEX_STRING itself is never changed.
     */
    private List<String> mIndexDatas = new ArrayList<>(Arrays.asList(INDEX_STRING));
    private List<? extends BaseIndexPinyinBean> mSourceDatas;
    private IIndexBarDataHelper mDataHelper = new IndexBarDataHelperImpl();
    private TextView mPressedShowTextView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Tint shown behind the letters while a finger is down.
     */
    private int mPressedBackground = 0x39000000;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 12 sp converted to pixels for this screen's density and font scale.
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        mPaint.setColor(0xff666666);
    }

    public IndexBar setmPressedShowTextView(TextView mPressedShowTextView) {
        this.mPressedShowTextView = mPressedShowTextView;
        return this;
    }

    public IndexBar setNeedRealIndex(boolean needRealIndex) {
        isNeedRealIndex = needRealIndex;
        if (isNeedRealIndex) {
            // The new list stays empty until setmSourceDatas fills it, so the bar draws no letters
            // in between.
            mIndexDatas = new ArrayList<>();
        }
        return this;
    }

    public IndexBar setmLayoutManager(LinearLayoutManager mLayoutManager) {
        this.mLayoutManager = mLayoutManager;
        return this;
    }

    public IndexBar setmSourceDatas(List<? extends BaseIndexPinyinBean> mSourceDatas) {
        this.mSourceDatas = mSourceDatas;
        // Sorting happens in place on the caller's list, so positions found later in it are the
        // adapter positions of that same list; a null or empty list is left untouched.
        mDataHelper.sortSourceDatas(mSourceDatas);
        if (isNeedRealIndex) {
            mIndexDatas.clear();
            // With a null list the letters stay cleared and the bar is empty.
            mDataHelper.getSortedIndexDatas(mSourceDatas, mIndexDatas, null);
        }
        invalidate();
        return this;
    }

    /** The letters the bar shows, top to bottom. */
    public List<String> getIndexDatas() {
        return mIndexDatas;
    }

    /** Shows the pressed letter in the hint view and scrolls the list to the letter's first row. */
    private void onIndexPressed(String text) {
        if (mPressedShowTextView != null) {
            mPressedShowTextView.setVisibility(View.VISIBLE);
            mPressedShowTextView.setText(text);
        }
        if (mLayoutManager != null) {
            int position = getPosByTag(text);
            if (position != -1) {
                mLayoutManager.scrollToPositionWithOffset(position, 0);
            }
        }
    }

    private void onMotionEventEnd() {
        if (mPressedShowTextView != null) {
            mPressedShowTextView.setVisibility(View.GONE);
        }
    }

    /** The adapter position of the first row of the tag, or -1. */
    private int getPosByTag(String tag) {
        // The first row carrying the tag is where its section starts; -1 when the letter has no
        // rows, and the list then does not scroll.
        if (mSourceDatas == null || tag == null) {
            return -1;
        }
        for (int i = 0; i < mSourceDatas.size(); i++) {
            if (tag.equals(mSourceDatas.get(i).getBaseIndexTag())) {
                return i;
            }
        }
        return -1;
    }

    private int gapHeight() {
        if (mIndexDatas.isEmpty()) {
            return 0;
        }
        // Usable height over letter count, at least 1: 540 px with no padding and 27 letters gives
        // 20 px per letter.
        return Math.max(1, (getHeight() - getPaddingTop() - getPaddingBottom()) / mIndexDatas.size());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int gapHeight = gapHeight();
        Rect bounds = new Rect();
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        for (int i = 0; i < mIndexDatas.size(); i++) {
            String index = mIndexDatas.get(i);
            mPaint.getTextBounds(index, 0, index.length(), bounds);
            // The font's top is negative, so this centres the text in its cell: a 20 px cell with
            // top -11 and bottom 3 puts the baseline 14 px down.
            int baseline = (int) ((gapHeight - metrics.bottom - metrics.top) / 2);
            canvas.drawText(index, getWidth() / 2 - bounds.width() / 2, getPaddingTop() + gapHeight * i + baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int gapHeight = gapHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // No break: a press also picks the letter under the finger at once, as a move
                // does.
                setBackgroundColor(mPressedBackground);
            case MotionEvent.ACTION_MOVE:
                if (gapHeight > 0 && !mIndexDatas.isEmpty()) {
                    // y 65 with 20 px cells gives index 3, D in the default set; clamping makes a
                    // drag past either end pick the first or last letter.
                    int index = (int) ((event.getY() - getPaddingTop()) / gapHeight);
                    index = Math.max(0, Math.min(index, mIndexDatas.size() - 1));
                    onIndexPressed(mIndexDatas.get(index));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            default:
                setBackgroundColor(Color.TRANSPARENT);
                onMotionEventEnd();
                break;
        }
        // Consuming every event keeps the rest of the gesture, its moves and release, coming to
        // this view.
        return true;
    }
}
