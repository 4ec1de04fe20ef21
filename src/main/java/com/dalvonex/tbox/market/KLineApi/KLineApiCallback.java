/*
 * No-op implementation of every View method in KLineApiContract, so a listener can subclass it and
 * override only the results it needs. KLineApiManager stores instances of this class and notifies
 * them on the main thread. A method left un-overridden simply ignores its result.
 */
package com.dalvonex.tbox.market.KLineApi;

import com.dalvonex.tbox.market.KLineApi.entry.AdverListResult;
import com.dalvonex.tbox.market.KLineApi.entry.AmountResult;
import com.dalvonex.tbox.market.KLineApi.entry.CurrencyInfoResult;
import com.dalvonex.tbox.market.KLineApi.entry.DepthResult;
import com.dalvonex.tbox.market.KLineApi.entry.KLineResult;
import com.dalvonex.tbox.market.KLineApi.entry.Result;
import com.dalvonex.tbox.market.KLineApi.entry.SymbolInfoResult;
import com.dalvonex.tbox.market.KLineApi.entry.TradeResult;

public class KLineApiCallback implements KLineApiContract.View{

    @Override
    public void onGetSymbolInfo(SymbolInfoResult result,String symbol){}

    @Override
    public void onGetKLineFinish(KLineResult result, String symbol, String lineType) {

    }

    @Override
    public void onGetDepthFinish(DepthResult result, String symbol) {

    }

    @Override
    public void onGetAmountFinish(AmountResult result, String symbol) {

    }

    @Override
    public void onGetSymbolListFinish(SymbolListResult result) {}

    @Override
    public void onGetAdverList(AdverListResult result) {

    }

    @Override
    public void onLikeSymbolFinish(Result result, String symbol) {

    }

    @Override
    public void onUnLikeSymbolFinish(Result result, String symbol) {

    }

    @Override
    public void onGetTradeRecordFinish(TradeResult result, String symbol) {
    }

    @Override
    public void onGetCurrencyInfoFinish(CurrencyInfoResult result, String coinType){}

    /**
     * Receives every failure, whichever request failed; only the code and the message identify the
     * request.
     */
    @Override
    public void onError(int errorCode, String msg) {

    }
}
