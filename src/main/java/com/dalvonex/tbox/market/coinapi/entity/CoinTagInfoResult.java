package com.dalvonex.tbox.market.coinapi.entity;

import java.util.List;

/**
 * Hot or full coin list response. currency_infos stays null when built from code and message only.
 */
public class CoinTagInfoResult {

    private int code;
    private String msg;
    private List<CoinTypeInfo> currency_infos;

    public CoinTagInfoResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<CoinTypeInfo> getCurrency_infos() {
        return currency_infos;
    }
}
