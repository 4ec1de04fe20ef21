/*
 * Describes one trading pair: symbol and names, base and quote currency, precisions and partition
 * as strings, like and notice as ints, and its latest market_detail as a KLineItem.
 */
package com.dalvonex.tbox.market.KLineApi.entry;

import java.io.Serializable;

public class SymbolInfo implements Serializable {
    public String symbol;

    public String symbol_name;

    public String price_precision;

    public String amount_precision;

    public String symbol_partition;

    public String base_currency;

    public String quote_currency;

    public int like;
    public int notice;

    public KLineItem market_detail;
}
