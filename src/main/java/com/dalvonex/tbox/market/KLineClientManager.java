/*
 * Caches the trading-symbol list delivered through the KLineApiManager callback and looks up
 * entries by a combined symbol string. The singleton registers its callback when constructed, so
 * the list is filled only after a symbol-list request finishes elsewhere. Until then
 * findSymbolInfo returns null and isNeedGetSymbolList reports true.
 */
package com.dalvonex.tbox.market;

import android.text.TextUtils;

import com.dalvonex.tbox.market.KLineApi.KLineApiCallback;
import com.dalvonex.tbox.market.KLineApi.KLineApiManager;
import com.dalvonex.tbox.market.KLineApi.SymbolListResult;
import com.dalvonex.tbox.market.KLineApi.entry.SymbolInfo;
import com.dalvonex.tbox.web.LogUtils;

import java.util.List;

public class KLineClientManager {

    /**
     * Lazy holder: the instance, and with it the callback registration, is created on the first
     * call.
     */
    public static KLineClientManager get() {
        return Holder.INSTANCE;
    }

    private List<SymbolInfo> symbolInfos;

    public KLineClientManager() {
        KLineApiManager.get().registerCallback(kLineApiCallback);
    }

    KLineApiCallback kLineApiCallback = new KLineApiCallback() {

        @Override
        public void onGetSymbolListFinish(SymbolListResult result) {
            if (result.status) {
                // A successful result replaces the whole list. A failed one keeps whatever was
                // cached before.
                symbolInfos = result.symbol_infos;
            } else {
                LogUtils.e("getSymbolList error");
            }
        }
    };

    public boolean isNeedGetSymbolList() {
        // An empty list counts as missing, so a successful but empty result still asks for another
        // fetch.
        return symbolInfos == null || symbolInfos.size() == 0;
    }

    public SymbolInfo findSymbolInfo(String symbol) {
        if (symbolInfos == null) {
            return null;
        }

        for (SymbolInfo symbolInfo : symbolInfos) {
            // Matches base plus quote with no separator, e.g. base "btc" and quote "usdt" match
            // "btcusdt". The first match wins.
            if (TextUtils.equals(symbolInfo.base_currency+symbolInfo.quote_currency, symbol)) {
                return symbolInfo;
            }
        }
        return null;
    }

    private static class Holder {
        private static final KLineClientManager INSTANCE = new KLineClientManager();
    }



}
