/*
 * The TextSwitcher's factory builds its two TextViews from the size, padding and colour fields,
 * and setText(float, int, int) restyles the views already built. startAutoScroll shows the next
 * text at once, and the runnable then reposts itself on the main looper every stillTime
 * milliseconds, wrapping around the list, until stopAutoScroll or an empty list ends it. The in
 * and out animations move each view by its own height, so the new text slides up as the old one
 * leaves. setTextList resets the position, so the next step shows the first text.
 */
package com.dalvonex.tbox.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A one-line ticker: shows each text of its list in turn, the next one sliding up from below
 * after the still time. A tap reports the position of the text shown.
 */
public class VerticalTextView extends TextSwitcher {

    private float textSize = 14;
    private int padding;
    private int textColor = 0xFF000000;
    private long stillTime = 3000;
    private ArrayList<String> textList = new ArrayList<>();
    /**
     * -1 means nothing shown yet; the first step makes it 0.
     */
    private int currentIndex = -1;
    /**
     * Checked by the runnable, so a step that still runs after stopAutoScroll does nothing.
     */
    private boolean scrolling;
    private OnItemClickListener onItemClickListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!scrolling || textList.isEmpty()) {
                return;
            }
            // e.g. with 3 texts the index goes 0, 1, 2, then (2 + 1) % 3 = 0 again.
            currentIndex = (currentIndex + 1) % textList.size();
            setText(textList.get(currentIndex));
            handler.postDelayed(this, stillTime);
        }
    };

    public VerticalTextView(Context context) {
        this(context, null);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(new ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(getContext());
                textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
                textView.setMaxLines(1);
                textView.setPadding(padding, padding, padding, padding);
                textView.setTextColor(textColor);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                return textView;
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bounds check covers taps before the first step, when the index is still -1.
                if (onItemClickListener != null && currentIndex >= 0 && currentIndex < textList.size()) {
                    onItemClickListener.onItemClick(currentIndex);
                }
            }
        });
        // Default slide of 300 ms.
        setAnimTime(300);
    }

    /**
     * Text size in sp, padding in pixels and colour of both text views.
     */
    public void setText(float textSize, int padding, int textColor) {
        this.textSize = textSize;
        this.padding = padding;
        this.textColor = textColor;
        // setFactory already built both views in the constructor, so they are restyled here; the
        // cast relies on the factory making TextViews.
        for (int i = 0; i < getChildCount(); i++) {
            TextView textView = (TextView) getChildAt(i);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextColor(textColor);
        }
    }

    public void setTextStillTime(long time) {
        stillTime = time;
    }

    public void setAnimTime(long animDuration) {
        // Enters from one own height below and ends at rest; e.g. a 40px view moves from y 40 to
        // 0.
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(animDuration);
        // Leaves from rest upward by its own height.
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        out.setDuration(animDuration);
        setInAnimation(in);
        setOutAnimation(out);
    }

    public void setTextList(ArrayList<String> list) {
        // Copied, so later changes to the caller's list do not reach the ticker.
        textList = new ArrayList<>(list);
        // A running ticker continues with the first text at its next step.
        currentIndex = -1;
    }

    public void startAutoScroll() {
        // A pending step is removed so repeated starts never run two chains at once.
        handler.removeCallbacks(next);
        scrolling = true;
        // Runs the first step at once, on the calling thread.
        next.run();
    }

    public void stopAutoScroll() {
        scrolling = false;
        handler.removeCallbacks(next);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
