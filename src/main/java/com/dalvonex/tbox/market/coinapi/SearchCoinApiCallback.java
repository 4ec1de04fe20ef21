/*
 * Empty implementation of every View callback: a caller can subclass it and override only the
 * events it needs, because each method here does nothing.
 */
package com.dalvonex.tbox.market.coinapi;

import com.dalvonex.tbox.market.coinapi.entity.CoinTagInfoResult;
import com.dalvonex.tbox.market.coinapi.entity.SearchCurrencyResult;

public class SearchCoinApiCallback implements SearchCoinApiContract.View {

    @Override
    public void onGetHotCoinListFinish(CoinTagInfoResult result) {

    }

    @Override
    public void onGetAllCoinListFinish(CoinTagInfoResult result) {

    }

    @Override
    public void onGetSearchKeylistFinish(SearchCurrencyResult result) {

    }


    /**
     * Receives the code and message that SearchCoinApiManager reports when any of its requests
     * fails.
     */
    @Override
    public void onError(int code, String errorMessage) {

    }
}
