/*
 * Pairs the helper API's actions with their listener. Each Presenter call is answered on the View
 * either by its matching finish method or, when the request fails with an error, by onError.
 */
package com.dalvonex.tbox.market.helperapi;

import com.dalvonex.tbox.market.KLineApi.SymbolListResult;
import com.dalvonex.tbox.market.helperapi.entity.HelperResult;
import com.dalvonex.tbox.market.helperapi.entity.Result;

public class MarketHelperApiContract {

    interface View {

        void onError(int code, String error);

        void onGetSymbolLikeListFinish(SymbolListResult result);

        void onGetHelperCopyWritingFinish(HelperResult result);

        void onAddNoticeFinish(Result result);

        void onCancelNoticeFinish(Result result);

    }

    interface Presenter {

        void getSymbolLikeList();

        void getHelperCopyWriting();

        void addNotice(String symbol);

        void cancelNotice(String symbol);

    }

}
