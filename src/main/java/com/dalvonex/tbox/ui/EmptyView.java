/*
 * Stacks a spinner over a grey centred text and switches between them with setStatus. The
 * constructor ends with setStatus(0), so a new view shows loading. The tap handler reads status at
 * the moment of the tap, so onReload runs only while status is 2 and a delegate is set.
 */
package com.dalvonex.tbox.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.telegram.messenger.R;

/**
 * What a list shows when it has no rows: status 0 loading, 1 no data (the tip), 2 an error that a tap reloads.
 */
public class EmptyView extends LinearLayout {

    public interface EmptyViewDelegate {
        void onReload();
    }

    private final ProgressBar progressBar;
    private final TextView textView;
    /**
     * String resource shown for status 1. It defaults to the generic no-data text.
     */
    private int noDataTip = R.string.emptyViewNoData;
    private int status;
    private EmptyViewDelegate delegate;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        addView(progressBar);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xff999999);
        addView(textView);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status == 2 && delegate != null) {
                    delegate.onReload();
                }
            }
        });
        setStatus(0);
    }

    public void setStatus(int status) {
        this.status = status;
        progressBar.setVisibility(status == 0 ? VISIBLE : GONE);
        // Any status other than 0 and 1 shows the error text, though only status 2 makes a tap
        // reload.
        textView.setText(status == 0 ? R.string.emptyViewLoading : status == 1 ? noDataTip : R.string.emptyViewError);
    }

    public void setNoDataTip(int resId) {
        noDataTip = resId;
        // Re-applies the current status, so the new tip shows at once if the view is in the
        // no-data state.
        setStatus(status);
    }

    public void setEmptyViewDelegate(EmptyViewDelegate delegate) {
        this.delegate = delegate;
    }
}
