// Stand-in for the K-line chart library (com.guoziwei.klinelib), which no registry serves: no chart renderer, a plain
// view that keeps the candles and settings handed to it and shows a progress bar while loading.
package com.guoziwei.klinelib.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.guoziwei.klinelib.model.HisData;

import java.util.ArrayList;
import java.util.List;

public class KLineView extends FrameLayout {
    private final List<HisData> data = new ArrayList<>();
    private final ProgressBar loadingView;
    private String dateFormat;
    private int pricePrecision;
    private boolean kLine = true;

    public KLineView(Context context) {
        this(context, null);
    }

    public KLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingView = new ProgressBar(context);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loadingView.setVisibility(GONE);
    }

    /** Shows the progress bar; clearing drops the candles held so far. */
    public void showLoading(boolean loading, boolean clear) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (clear) {
            data.clear();
        }
    }

    public void initData(List<HisData> list) {
        data.clear();
        data.addAll(list);
        invalidate();
    }

    /** A candle of the last one's time replaces it; a later one is appended. */
    public void addData(HisData item) {
        if (!data.isEmpty() && data.get(data.size() - 1).getDate() == item.getDate()) {
            data.set(data.size() - 1, item);
        } else {
            data.add(item);
        }
        invalidate();
    }

    public List<HisData> getData() {
        return data;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setPricePrecision(int pricePrecision) {
        this.pricePrecision = pricePrecision;
    }

    public int getPricePrecision() {
        return pricePrecision;
    }

    public void hideInfoView() {
    }

    public void setKLine(boolean kLine) {
        this.kLine = kLine;
    }

    public boolean isKLine() {
        return kLine;
    }
}
