/*
 * String constants naming the candle intervals from one minute to one month; use them rather than
 * building the strings by hand.
 */
package com.dalvonex.tbox.market.KLineApi.entry;

public class KLinePeriod {

    public static final String ONE_MIN = "1min";
    public static final String FIVE_MIN = "5min";
    public static final String FIFTEEN_MIN = "15min";
    public static final String THIRTY_MIN = "30min";
    /**
     * The hour interval is written in minutes as "60min", and the month one as "1mon".
     */
    public static final String ONE_HOUR = "60min";
    public static final String FOUR_HOUR = "4hour";
    public static final String ONE_DAY = "1day";
    public static final String ONE_WEEK = "1week";
    public static final String ONE_MONTH = "1mon";
}
