/*
 * Builds the full HTTP URLs of market endpoints by appending relative paths to one shared base
 * address.
 */
package com.dalvonex.tbox.market.KLineApi;

import com.dalvonex.base.ApiHostManager;

public interface UrlConstants {

    /**
     * Interface fields are static and final, so the host is read once, when the interface is first
     * initialized, and later host changes do not show up here.
     */
    String HOST = "http://" + ApiHostManager.getInstance().getMarketHost() + "/exchange/api/1.0/";

    /**
     * HOST ends with a slash, so each path is appended without one.
     */
    String URL_GET_KLINE = HOST + "user/market/kline";

    String URL_GET_DEPTH = HOST + "user/market/depth";

    String URL_GET_AMOUNT = HOST + "user/market/amount";

    String URL_GET_SYMBOL_LIST = HOST + "user/symbol/list";

    String URL_GET_ADVER_LIST = HOST + "user/adver/list";

    String URL_SYMBOL_LIKE = HOST + "user/symbol/like";

    String URL_SYMBOL_UNLIKE = HOST + "user/symbol/unlike";

    String URL_GET_COIN_TYPE_HOT = HOST + "user/currency/hots";

    String URL_GET_TRADE_RECORD = HOST + "user/market/record";

    String URL_GET_CURRENCY_INFO = HOST + "user/currency/info";

    String URL_GET_SYMBOL_INFO = HOST + "user/symbol/info";


}
