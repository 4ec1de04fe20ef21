/*
 * Implements every MarketInfoApiContract.View method as an empty no-op, so listeners registered
 * with MarketInfoApiManager can subclass it and override only the results they need.
 */
package com.dalvonex.tbox.market.infoApi;

import com.dalvonex.tbox.market.KLineApi.SymbolListResult;
import com.dalvonex.tbox.market.infoApi.entry.HotCurrencyResult;

public class MarketInfoApiCallback implements MarketInfoApiContract.View {
    @Override
    public void onGetHotListFinish(HotCurrencyResult result) {

    }

    @Override
    public void onGetSymbolListFinish(SymbolListResult result, String currencyName, int start) {

    }

    @Override
    public void onGetSymbolLikeListFinish(SymbolListResult result, int start) {

    }

    @Override
    public void onError(int code, String msg) {

    }
}
