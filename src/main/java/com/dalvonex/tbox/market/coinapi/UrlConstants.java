/*
 * Builds the three coin endpoint URLs from the market host, over HTTPS under the exchange API
 * path.
 */
package com.dalvonex.tbox.market.coinapi;

import com.dalvonex.base.ApiHostManager;

//域名配置常量
public interface UrlConstants {
    /**
     * Set once when the interface is initialized, so a later host change does not reach these
     * URLs.
     */
    String HOST = "https://" + ApiHostManager.getInstance().getMarketHost() + "/exchange/api/1.0/";

    //获取热门币种列表
    String URL_GET_COIN_TYPE_HOT = HOST + "user/currency/hots";

    //获取所有币种列表
    String URL_GET_COIN_TYPE_ALL = HOST + "user/currency/list";
    //获取搜索币种列表
    String URL_GET_COIN_SEARCH_KEY = HOST + "user/symbol/search";

}
