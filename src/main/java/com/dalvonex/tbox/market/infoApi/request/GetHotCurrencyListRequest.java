/*
 * GET request for the hot-currency list, with the URL and method supplied to BaseTextRequest
 * through overrides. A reply text is turned into a HotCurrencyResult by Result.parseResult, and a
 * failure becomes a result holding only the error code and message.
 */
package com.dalvonex.tbox.market.infoApi.request;

import android.content.Context;

import com.dalvonex.tbox.market.KLineApi.entry.Result;
import com.dalvonex.tbox.market.infoApi.UrlConstants;
import com.dalvonex.tbox.market.infoApi.entry.HotCurrencyResult;
import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;

public class GetHotCurrencyListRequest extends BaseTextRequest<HotCurrencyResult> {

    public GetHotCurrencyListRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return UrlConstants.URL_GET_HOT;
    }

    @Override
    public IRequest.HttpMethod getHttpMethod() {
        return IRequest.HttpMethod.GET;
    }

    @Override
    protected HotCurrencyResult onRequestFinish(String s) {
        return Result.parseResult(s, HotCurrencyResult.class);
    }

    /**
     * The error result keeps the code and message, but its currency list stays null.
     */
    @Override
    protected HotCurrencyResult onRequestError(int i, String s) {
        return new HotCurrencyResult(i, s);
    }

}
