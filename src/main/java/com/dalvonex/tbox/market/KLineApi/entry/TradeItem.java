/*
 * One batch of trades with its own id and ts, holding each trade as an Item with a direction,
 * amount, price and ts.
 */
package com.dalvonex.tbox.market.KLineApi.entry;

import java.util.List;

public class TradeItem {

    public long id;

    public List<Item> data;

    public long ts;

    /**
     * Inner, non-static class, so each Item instance needs an enclosing TradeItem to be created.
     */
    public class Item {
        public String direction;
        public double amount;
        public double price;
        public long ts;
    }
}
