/*
 * Builds the market-info endpoint URLs by appending relative paths to the host shared with the
 * KLineApi constants; the paths have no leading slash, so HOST must end with one.
 */
package com.dalvonex.tbox.market.infoApi;

public interface UrlConstants {
    public static final String HOST = com.dalvonex.tbox.market.KLineApi.UrlConstants.HOST;
    public static final String URL_GET_HOT = HOST+"user/currency/hots";
    public static final String URL_GET_SYMBOL_CURRENCY = HOST+"user/symbol/currencys";
    public static final String URL_GET_SYMBOL_LIKE = HOST+"user/symbol/likes";
}
