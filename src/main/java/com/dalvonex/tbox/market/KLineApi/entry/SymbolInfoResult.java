/*
 * Result carrying a single SymbolInfo in symbol_info, beside the code and message.
 */
package com.dalvonex.tbox.market.KLineApi.entry;

public class SymbolInfoResult extends Result {

    public SymbolInfo symbol_info;

    public SymbolInfoResult(int code, String message) {
        super(code, message);
    }
}
