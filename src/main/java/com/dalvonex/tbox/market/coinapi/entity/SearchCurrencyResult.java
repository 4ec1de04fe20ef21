/*
 * Wraps the coin search answer with the helper server's code and msg. Nothing here assigns
 * symbol_infos, so getSymbol_infos returns null for a result built in code, and callers must allow
 * for that.
 */
package com.dalvonex.tbox.market.coinapi.entity;

import com.dalvonex.tbox.market.KLineApi.entry.SymbolInfo;
import com.dalvonex.tbox.market.helperapi.entity.Result;

import java.util.List;

/**
 * Coin search response: the trading pairs that match. symbol_infos stays null when built from code
 * and message only.
 */
public class SearchCurrencyResult extends Result {

    private List<SymbolInfo> symbol_infos;

    public SearchCurrencyResult(int code, String msg) {
        super(code, msg);
    }

    public List<SymbolInfo> getSymbol_infos() {
        return symbol_infos;
    }
}
