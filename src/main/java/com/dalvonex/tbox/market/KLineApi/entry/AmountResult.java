/*
 * Result carrying a single KLineItem in its data field, beside the inherited code and message.
 */
package com.dalvonex.tbox.market.KLineApi.entry;

public class AmountResult extends Result {

    public KLineItem data;

    public AmountResult(int code, String message) {
        super(code, message);
    }
}
