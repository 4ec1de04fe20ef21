/*
 * No-op adapter for the helper API listener: subclasses override only the completion callbacks
 * they care about and register with MarketHelperApiManager to receive them.
 */
package com.dalvonex.tbox.market.helperapi;

import com.dalvonex.tbox.market.KLineApi.SymbolListResult;
import com.dalvonex.tbox.market.helperapi.entity.HelperResult;
import com.dalvonex.tbox.market.helperapi.entity.Result;

/**
 * Public, so code outside this package can listen even though the View interface itself is
 * package-private.
 */
public class MarketHelperApiCallback implements MarketHelperApiContract.View{

    @Override
    public void onError(int code, String error) {

    }

    @Override
    public void onGetSymbolLikeListFinish(SymbolListResult result) {

    }

    @Override
    public void onGetHelperCopyWritingFinish(HelperResult result) {

    }

    @Override
    public void onAddNoticeFinish(Result result) {

    }

    @Override
    public void onCancelNoticeFinish(Result result) {

    }
}
