// Stand-in for FlycoTabLayout's SlidingTabLayout (com.flyco.tablayout), which no registry serves: a scrolling row
// of title tabs bound to a ViewPager, the current page's tab drawn bold and underlined.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SlidingTabLayout extends HorizontalScrollView {
    private final LinearLayout tabs;
    private final Paint indicatorPaint = new Paint();
    private ViewPager viewPager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        setWillNotDraw(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Colors, text size and padding are fixed in this stub and the AttributeSet is never read,
        // unlike FlycoTabLayout, which styles the tabs from its tl_ layout attributes.
        indicatorPaint.setColor(0xFF1094FF);
    }

    /**
     * This stub checks nothing, unlike FlycoTabLayout, which throws IllegalStateException when the
     * pager or its adapter is null, the titles are empty, or their count differs from the page
     * count.
     */
    public void setViewPager(ViewPager viewPager, String[] titles) {
        this.viewPager = viewPager;
        tabs.removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlidingTabLayout.this.viewPager.setCurrentItem(position);
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs();
            }
        });
        updateTabs();
    }

    private void updateTabs() {
        int current = viewPager.getCurrentItem();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            tab.setSelected(i == current);
            tab.setTextColor(i == current ? 0xFF1094FF : 0xFF8A8A8A);
            tab.getPaint().setFakeBoldText(i == current);
        }
        View selected = tabs.getChildAt(current);
        if (selected != null) {
            smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View selected = viewPager == null ? null : tabs.getChildAt(viewPager.getCurrentItem());
        if (selected != null) {
            float height = 2 * getResources().getDisplayMetrics().density;
            canvas.drawRect(selected.getLeft(), getHeight() - height, selected.getRight(), getHeight(), indicatorPaint);
        }
    }
}
