/*
 * One candle or market summary: open, close, low, high, amount, vol, count, a price and gains,
 * made Serializable so it can be passed whole.
 */
package com.dalvonex.tbox.market.KLineApi.entry;

import java.io.Serializable;

public class KLineItem implements Serializable {
    public long id;
    public double amount;
    public long count;
    public double open;
    public double close;
    public double low;
    public double high;
    public double vol;
    public double rmb_price;
    public double gains;

    /**
     * Fractional change from open to close: open 10 and close 11 give 0.1; an open of zero gives
     * an infinite or NaN result.
     */
    public double getRaiseOrFall(){
        return (close-open)/open;
    }
}
