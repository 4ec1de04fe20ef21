/*
 * Turns one DepthData snapshot into two filled curves, with each side's amounts summed level by
 * level. The price axis spans the last bid price to the last ask price, and both sides share one
 * vertical scale set by the larger total. The setters only store a value and invalidate, so all
 * the work happens in onDraw. onDraw draws nothing until both sides have at least one level.
 */
package com.dalvonex.tbox.market.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.dalvonex.tbox.market.KLineApi.entry.DepthData;

import java.util.List;

/**
 * Order-book depth chart: the cumulative bid amount (green) falling towards the mid price and the
 * cumulative ask amount (red) rising from it, with the lowest and highest price below.
 */
public class DepthChart extends View {

    /**
     * Each level is a list whose item 0 is the price and item 1 is the amount, as onDraw and sum
     * read them.
     */
    private DepthData depthData;
    /**
     * Decimals in the two price labels, so 2 prints 1234.5 as 1234.50.
     */
    private int pricePrecision = 2;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DepthChart(Context context) {
        this(context, null);
    }

    public DepthChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        textPaint.setColor(0xFF8A8A8A);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setDepthData(DepthData depthData) {
        this.depthData = depthData;
        invalidate();
    }

    public void setPricePrecision(int pricePrecision) {
        this.pricePrecision = pricePrecision;
        invalidate();
    }

    /**
     * Adds item 1 of every level, so amounts 2 and 3 sum to 5.
     */
    private static double sum(List<List<Double>> levels) {
        double total = 0;
        for (List<Double> level : levels) {
            total += level.get(1);
        }
        return total;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (depthData == null || depthData.bids == null || depthData.asks == null
                || depthData.bids.isEmpty() || depthData.asks.isEmpty()) {
            return;
        }
        List<List<Double>> bids = depthData.bids;
        List<List<Double>> asks = depthData.asks;
        // The last bid and the last ask become the ends of the price axis. Bids must therefore run
        // from the best price downward and asks upward for the curves to fill the width.
        double low = bids.get(bids.size() - 1).get(0);
        double high = asks.get(asks.size() - 1).get(0);
        // The larger total sets the y scale, so the side with the smaller total ends lower.
        double maxAmount = Math.max(sum(bids), sum(asks));
        // Guards both divisions in drawSide. With no price span or no amount, they would divide by
        // zero.
        if (high <= low || maxAmount <= 0) {
            return;
        }
        // Two text lines at the bottom are kept free for the price labels.
        float bottom = getHeight() - textPaint.getTextSize() * 2;
        float width = getWidth();
        // bids run from the best price down, so they are drawn from the middle to the left
        drawSide(canvas, bids, low, high, maxAmount, bottom, width, 0xFF03C087);
        drawSide(canvas, asks, low, high, maxAmount, bottom, width, 0xFFE76D42);
        String format = "%." + pricePrecision + "f";
        // The low price sits at the left edge and the high price is right-aligned. Both baselines
        // are half a text size above the bottom.
        canvas.drawText(String.format(format, low), 0, getHeight() - textPaint.getTextSize() / 2, textPaint);
        String highText = String.format(format, high);
        canvas.drawText(highText, width - textPaint.measureText(highText), getHeight() - textPaint.getTextSize() / 2, textPaint);
    }

    private void drawSide(Canvas canvas, List<List<Double>> levels, double low, double high, double maxAmount,
                          float bottom, float width, int color) {
        Path line = new Path();
        double cumulative = 0;
        // Prices map linearly to x. With low 99, high 103 and width 400, a level at 100 sits at x
        // 100 and a level at 101 at x 200.
        float startX = (float) ((levels.get(0).get(0) - low) / (high - low) * width);
        line.moveTo(startX, bottom);
        float x = startX;
        for (List<Double> level : levels) {
            cumulative += level.get(1);
            x = (float) ((level.get(0) - low) / (high - low) * width);
            // The cumulative amount maps to height, with the full maxAmount at 90% of the plot.
            // Bids of 2 then 3 with maxAmount 5 end one tenth of bottom below the top.
            float y = (float) (bottom - cumulative / maxAmount * bottom * 0.9);
            line.lineTo(x, y);
        }
        // The fill copies the outline, drops to the baseline at the last x, and closes back to the
        // starting point on the baseline.
        Path fill = new Path(line);
        fill.lineTo(x, bottom);
        fill.close();
        // Keeps the colour's RGB and replaces its full alpha with 0x33, so the area is a light
        // tint of the line colour.
        fillPaint.setColor(color & 0x33FFFFFF);
        canvas.drawPath(fill, fillPaint);
        linePaint.setColor(color);
        canvas.drawPath(line, linePaint);
    }
}
