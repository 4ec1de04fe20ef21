/*
 * Wraps the price service's coin answer. Nothing here sets data or price_cny, so getData returns
 * null for a result built in code, and price_cny reads 0 until it is filled.
 */
package com.dalvonex.tbox.redpacket.api.entity;

/**
 * The coin info answer of the price service; only the CNY price is read.
 */
public class FeiXiaoHaoCoinInfoResult extends Result {

    private CoinInfo data;

    public FeiXiaoHaoCoinInfoResult(int code, String msg) {
        super(code, msg);
    }

    public CoinInfo getData() {
        return data;
    }

    public static class CoinInfo {
        private float price_cny;

        public float getPrice_cny() {
            return price_cny;
        }
    }
}
