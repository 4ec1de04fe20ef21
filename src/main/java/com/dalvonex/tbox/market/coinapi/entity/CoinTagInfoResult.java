/*
 * Wraps the coin list answer. Nothing in this class assigns currency_infos, so getCurrency_infos
 * returns null for a result built in code, and callers must check for that.
 */
package com.dalvonex.tbox.market.coinapi.entity;

import com.dalvonex.tbox.market.helperapi.entity.Result;

import java.util.List;

/**
 * Hot or full coin list response. currency_infos stays null when built from code and message only.
 */
public class CoinTagInfoResult extends Result {

    private List<CoinTypeInfo> currency_infos;

    public CoinTagInfoResult(int code, String msg) {
        super(code, msg);
    }

    public List<CoinTypeInfo> getCurrency_infos() {
        return currency_infos;
    }
}
