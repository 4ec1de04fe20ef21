/*
 * Groups the two package-private interfaces of the coin lookup. Presenter starts a hot-list,
 * full-list or keyword search request. View receives each result, or an error code with its
 * message.
 */
package com.dalvonex.tbox.market.coinapi;

import com.dalvonex.tbox.market.coinapi.entity.CoinTagInfoResult;
import com.dalvonex.tbox.market.coinapi.entity.SearchCurrencyResult;

public class SearchCoinApiContract {

    /**
     * Package-private, so code outside this package can only implement it by subclassing the
     * public SearchCoinApiCallback.
     */
    interface View {

        //获取热门币种列表结束
        void onGetHotCoinListFinish(CoinTagInfoResult result);

        //获取所有币种列表结束
        void onGetAllCoinListFinish(CoinTagInfoResult result);

        //搜索币种列表
        void onGetSearchKeylistFinish(SearchCurrencyResult result);
        /*
         * 获取接口请求的错误信息
         */
        void onError(int errorCode, String errorMessage);
    }

    /*
     *用于接收上层Controller的请求，预处理请求，并将请求结果封装，回传给上次controller
     */
    interface Presenter {

        // 获取热门币种列表
        void getHotCoinList();


        // 获取所有币种列表
        void getAllCoinList();

        // 获取搜索币种列表
        void getSearchKeyList(String key);


    }
}
