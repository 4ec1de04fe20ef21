/*
 * Result wrapping one CurrencyInfo in currency_info, built from a status code and message.
 */
package com.dalvonex.tbox.market.KLineApi.entry;

public class CurrencyInfoResult extends Result {

    public CurrencyInfo currency_info;

    public CurrencyInfoResult(int code, String message) {
        super(code, message);
    }
}
