/*
 * Draws and drives a slider whose single progress value is shared by touch handling, setProgress
 * and onDraw. Touches map the finger's x across the span between left() and right(), and each
 * change notifies the listener. Then invalidate has onDraw repaint the track, marks, labels and
 * thumb, plus the bubble while dragging is true. One Paint serves every shape and text, so each
 * drawing step sets its own colour first.
 */
package com.dalvonex.tbox.market.transactions.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

/**
 * A 0-100 slider: a track with its passed part in the second track colour, section marks with
 * optional labels under them, and a thumb with a bubble showing the progress while dragged.
 */
public class BubbleSeekBar extends View {

    /**
     * Number of equal sections. The marks sit at 0, 25, 50, 75 and 100, and label keys 0 to 4
     * match them.
     */
    private static final int SECTION_COUNT = 4;

    /**
     * Kept within 0 to 100 by both setProgress and the touch handler. onDraw and the listener read
     * it directly.
     */
    private float progress;
    private int trackColor = 0xFFD8D8D8;
    private int secondTrackColor = 0xFF1094FF;
    private int thumbColor = 0xFF1094FF;
    private int bubbleColor = 0xFF1094FF;
    /**
     * True from a press until release or cancel. While set, the thumb is larger and the bubble is
     * drawn.
     */
    private boolean dragging;
    /**
     * Label per section index. An index with no entry draws no label.
     */
    private SparseArray<String> sectionTexts = new SparseArray<>();
    private OnProgressChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The 10sp text size is used for the section labels and the bubble number, and it is added
        // to the measured height.
        paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setProgress(float progress) {
        // The value is clamped first, so 130 becomes 100 and -5 becomes 0 before the listener sees
        // it.
        this.progress = Math.max(0, Math.min(100, progress));
        if (listener != null) {
            // Reported with fromUser false, even when the value did not change.
            listener.onProgressChanged(this, (int) this.progress, this.progress, false);
        }
        invalidate();
    }

    public void setSecondTrackColor(int color) {
        secondTrackColor = color;
        invalidate();
    }

    public void setThumbColor(int color) {
        thumbColor = color;
        invalidate();
    }

    public void setBubbleColor(int color) {
        bubbleColor = color;
        invalidate();
    }

    /**
     * The labels under the section marks, asked for again on each call.
     */
    public void setCustomSectionTextArray(CustomSectionTextArray customSectionTextArray) {
        // The callback gets SECTION_COUNT and a new empty array. Whatever it returns replaces all
        // earlier labels.
        sectionTexts = customSectionTextArray.onCustomize(SECTION_COUNT, new SparseArray<String>());
        requestLayout();
        invalidate();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is 44dp plus one text line for the labels. Both sizes are resolved against the
        // parent's specs, the width from the suggested minimum.
        int height = (int) (dp(44) + paint.getTextSize());
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * The track ends sit 12dp inside the padding, so the thumb circle, at most 9dp in radius, fits
     * at 0 and at 100.
     */
    private float left() {
        return getPaddingLeft() + dp(12);
    }

    private float right() {
        return getWidth() - getPaddingRight() - dp(12);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar, or one too narrow to have a track, ignores touches. This also keeps the
        // division below from using a zero or negative span.
        if (!isEnabled() || right() <= left()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                // Stops a scrolling parent from taking over the gesture while the thumb is being
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                // falls through: a tap moves the thumb as well
            case MotionEvent.ACTION_MOVE:
                // At density 2, with no padding and width 312, left is 24 and right is 288. A
                // touch at x 156 gives (156 - 24) * 100 / 264 = 50. Touches past either end clamp
                // to 0 or 100.
                progress = Math.max(0, Math.min(100, (event.getX() - left()) * 100 / (right() - left())));
                if (listener != null) {
                    listener.onProgressChanged(this, (int) progress, progress, true);
                }
                invalidate();
                return true;
            // Release or cancel only ends dragging. Progress stays where the last move put it, and
            // the listener is not called again.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = dp(24);
        // The reverse of the touch mapping: progress 50 on a 264px track starting at 24 lands at x
        // 156.
        float thumbX = left() + (right() - left()) * progress / 100;
        paint.setStrokeWidth(dp(2));
        paint.setColor(trackColor);
        canvas.drawLine(left(), y, right(), y, paint);
        paint.setColor(secondTrackColor);
        // The passed part is drawn over the full grey track, from the left end to the thumb.
        canvas.drawLine(left(), y, thumbX, y, paint);
        for (int i = 0; i <= SECTION_COUNT; i++) {
            float x = left() + (right() - left()) * i / SECTION_COUNT;
            // A mark at or left of the thumb takes the passed colour, so at progress 50 the marks
            // at 0, 25 and 50 are coloured.
            paint.setColor(x <= thumbX ? secondTrackColor : trackColor);
            canvas.drawCircle(x, y, dp(4), paint);
            String text = sectionTexts.get(i);
            if (text != null) {
                float width = paint.measureText(text);
                // The label is centred under its mark but clamped inside the view, so the end
                // labels are not cut off at either edge.
                float textX = Math.max(0, Math.min(getWidth() - width, x - width / 2));
                paint.setColor(0xFF999999);
                canvas.drawText(text, textX, y + dp(12) + paint.getTextSize(), paint);
            }
        }
        paint.setColor(thumbColor);
        // The thumb radius grows from 7dp to 9dp while dragging.
        canvas.drawCircle(thumbX, y, dp(dragging ? 9 : 7), paint);
        if (dragging) {
            String text = String.valueOf((int) progress);
            paint.setColor(bubbleColor);
            canvas.drawCircle(thumbX, y - dp(18), dp(10), paint);
            paint.setColor(0xFFFFFFFF);
            // The number is centred horizontally on the bubble. Adding a third of the text size
            // lowers the baseline so the digits sit near the circle's middle.
            canvas.drawText(text, thumbX - paint.measureText(text) / 2, y - dp(18) + paint.getTextSize() / 3, paint);
        }
    }

    public interface OnProgressChangedListener {
        /**
         * progress is the float truncated to an int, and progressFloat is the clamped value.
         * fromUser is true only for touch changes, never for setProgress.
         */
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    /**
     * An empty listener to override in part.
     */
    public static abstract class OnProgressChangedListenerAdapter implements OnProgressChangedListener {
        @Override
        public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
        }
    }

    public interface CustomSectionTextArray {
        @NonNull
        SparseArray<String> onCustomize(int sectionCount, @NonNull SparseArray<String> array);
    }
}
