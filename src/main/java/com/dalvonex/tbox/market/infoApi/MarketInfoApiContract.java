/*
 * Pairs each market-info request with the callback that reports its result: each Presenter call is
 * answered on View by the matching finish method or by onError. Both interfaces are
 * package-private, so code in other packages reaches them through MarketInfoApiManager and
 * MarketInfoApiCallback.
 */
package com.dalvonex.tbox.market.infoApi;

import com.dalvonex.tbox.market.KLineApi.SymbolListResult;
import com.dalvonex.tbox.market.infoApi.entry.HotCurrencyResult;

public class MarketInfoApiContract {
    interface View {
        void onGetHotListFinish(HotCurrencyResult result);
        /**
         * start and currencyName repeat the request arguments, so a listener can tell which page
         * and currency a response belongs to.
         */
        void onGetSymbolListFinish(SymbolListResult result, String currencyName, int start);
        void onGetSymbolLikeListFinish(SymbolListResult result, int start);
        void onError(int code, String msg);
    }

    interface Presenter {
        void getHotList();
        void getSymbolList(int start, int limit, String currencyName);
        void getSymbolLikeList(int start, int limit);
    }
}
