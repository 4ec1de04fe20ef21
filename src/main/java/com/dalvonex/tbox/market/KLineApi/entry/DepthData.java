/*
 * Turns an order book's bid and ask levels, each a [price, amount] list, into display rows of six
 * numbers: bid price, bid amount, ask price, ask amount, then the running share of the bid and of
 * the ask total. Both overloads do the same work; the one without arguments caps at 20 levels and
 * the other takes the cap from the caller. Each side's total is summed over its own levels up to
 * the cap, while rows stop at the shorter side.
 */
package com.dalvonex.tbox.market.KLineApi.entry;

import java.util.ArrayList;
import java.util.List;

public class DepthData {
    public List<List<Double>> bids;

    public List<List<Double>> asks;

    public List<List<Double>> getAdapterData() {
        // A missing side gives null rather than an empty list; present but empty lists give an
        // empty result.
        if (asks == null || bids == null) {
            return null;
        }
        int total = 20;
        // Each side's total covers its own first 20 levels, even past the shorter side: bid
        // amounts [2, 3] and ask amounts [1, 1, 2] give bidSum 5 and askSum 4.
        double askSum = 0;
        for (int i = 0; i < asks.size() && i < total; i++) {
            askSum += asks.get(i).get(1);
        }
        double bidSum = 0;
        for (int i = 0; i < bids.size() && i < total; i++) {
            bidSum += bids.get(i).get(1);
        }
        List<List<Double>> result = new ArrayList<>(bids.size());
        double askAmount = 0;
        double bidAmount = 0;

        // A row pairs a bid with an ask, so rows stop at the shorter side within the cap.
        for (int i = 0; i < bids.size() && i < asks.size() && i < total; i++) {
            askAmount += asks.get(i).get(1);
            bidAmount += bids.get(i).get(1);
            List<Double> item = new ArrayList<>(6);
            item.add(bids.get(i).get(0));//买价
            item.add(bids.get(i).get(1));//买量
            item.add(asks.get(i).get(0));//卖价
            item.add(asks.get(i).get(1));//卖量
            // Running share of the side's total: with the amounts above, the rows read bid 0.4
            // then 1.0 and ask 0.25 then 0.5, so the longer side's share stays below 1.
            item.add(bidAmount / bidSum);//累计买量
            item.add(askAmount / askSum);//累计卖量
            result.add(item);
        }
        return result;
    }

    /**
     * Same rows as getAdapterData() with a caller-given level cap. A cap of zero returns null, and a
     * negative cap yields an empty list.
     */
    public List<List<Double>> getAdapterData(int total) {
        if (total == 0)
            return null;
        if (bids == null || asks == null) {
            return null;
        }
        double bidSum = 0;
        for (int i = 0; i < bids.size() && i < total; i++) {
            bidSum += bids.get(i).get(1);
        }
        double askSum = 0;
        for (int i = 0; i < asks.size() && i < total; i++) {
            askSum += asks.get(i).get(1);
        }
        List<List<Double>> result = new ArrayList<>(bids.size());
        double bidAmount = 0;
        double askAmount = 0;
        for (int i = 0; i < bids.size() && i < asks.size() && i < total; i++) {
            bidAmount += bids.get(i).get(1);
            askAmount += asks.get(i).get(1);
            List<Double> item = new ArrayList<>(6);
            item.add(bids.get(i).get(0));
            item.add(bids.get(i).get(1));
            item.add(asks.get(i).get(0));
            item.add(asks.get(i).get(1));
            // If a side's counted amounts total zero, these divisions give NaN.
            item.add(bidAmount / bidSum);
            item.add(askAmount / askSum);
            result.add(item);
        }
        return result;
    }
}
