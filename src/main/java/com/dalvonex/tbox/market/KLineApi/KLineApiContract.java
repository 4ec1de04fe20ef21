/*
 * Pairs the requests a market presenter can issue with the notifications a view receives back.
 * When a Presenter call succeeds, it answers through the matching View method, which carries the
 * call's own symbol, line type or currency argument. Any failure arrives through the shared
 * onError instead.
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

class KLineApiContract {
    /**
     * Result side; KLineApiManager invokes these methods on the main thread, passing back the
     * arguments of the request that produced each result.
     */
    interface View{
        void onGetSymbolInfo(SymbolInfoResult result,String symbol);
        void onGetKLineFinish(KLineResult result, String symbol,String lineType);
        void onGetDepthFinish(DepthResult result,String symbol);
        void onGetAmountFinish(AmountResult result,String symbol);
        void onGetSymbolListFinish(SymbolListResult result);
        void onGetAdverList(AdverListResult result);
        void onLikeSymbolFinish(Result result,String symbol);
        void onUnLikeSymbolFinish(Result result,String symbol);
        void onGetTradeRecordFinish(TradeResult result,String symbol);
        void onGetCurrencyInfoFinish(CurrencyInfoResult result,String currencyName);
        void onError(int errorCode, String msg);
    }

    /**
     * Request side; every method returns at once and answers later through View.
     */
    interface Presenter{
        void getSymbolInfo(String symbol);
        void getKLine(String symbol,String lineType);
        void getDepth(String symbol);
        void getAmount(String symbol);
        void getSymbolList();
        void getAdverList();
        void likeSymbol(String symbol);
        void unLikeSymbol(String symbol);
        void getTradeRecord(String symbol);
        void getCurrencyInfo(String currency);
    }
}
