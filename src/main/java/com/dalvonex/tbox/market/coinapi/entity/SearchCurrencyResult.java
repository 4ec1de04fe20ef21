package com.dalvonex.tbox.market.coinapi.entity;

import com.dalvonex.tbox.market.KLineApi.entry.SymbolInfo;

import java.util.List;

/**
 * Coin search response: the trading pairs that match. symbol_infos stays null when built from code
 * and message only.
 */
public class SearchCurrencyResult {

    private int code;
    private String msg;
    private List<SymbolInfo> symbol_infos;

    public SearchCurrencyResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<SymbolInfo> getSymbol_infos() {
        return symbol_infos;
    }
}
