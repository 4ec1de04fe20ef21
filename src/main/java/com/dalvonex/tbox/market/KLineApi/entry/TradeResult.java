/*
 * Keeps the trade answer as a list of batches, each with its own item list, and getAdapterData
 * flattens them for one list.
 */
package com.dalvonex.tbox.market.KLineApi.entry;

import java.util.ArrayList;
import java.util.List;

/**
 * Trade record response: batches of trades, newest first. data stays null when built from code
 * and message only.
 */
public class TradeResult extends Result {

    public List<TradeItem> data;

    public TradeResult(int code, String message) {
        super(code, message);
    }

    /**
     * The trades of all batches in one list, in the order they were sent.
     */
    public List<TradeItem.Item> getAdapterData() {
        // A new list is made on every call. Null data gives an empty list, and a batch whose data
        // is null adds nothing, so batches of 2 and 3 trades give 5 items.
        List<TradeItem.Item> items = new ArrayList<>();
        if (data != null) {
            for (TradeItem tradeItem : data) {
                if (tradeItem.data != null) {
                    items.addAll(tradeItem.data);
                }
            }
        }
        return items;
    }
}
