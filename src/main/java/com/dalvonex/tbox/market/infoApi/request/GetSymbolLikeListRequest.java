/*
 * GET request for the liked symbol list, with its URL and method supplied to BaseTextRequest
 * through overrides. The reply text is parsed into a SymbolListResult by Result.parseResult, and a
 * failure becomes a SymbolListResult built from the error code and message.
 */
package com.dalvonex.tbox.market.infoApi.request;

import android.content.Context;

import com.dalvonex.tbox.market.KLineApi.SymbolListResult;
import com.dalvonex.tbox.market.KLineApi.entry.Result;
import com.dalvonex.tbox.market.infoApi.UrlConstants;
import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;

public class GetSymbolLikeListRequest extends BaseTextRequest<SymbolListResult> {

    public GetSymbolLikeListRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return UrlConstants.URL_GET_SYMBOL_LIKE;
    }

    @Override
    public IRequest.HttpMethod getHttpMethod() {
        return IRequest.HttpMethod.GET;
    }

    @Override
    protected SymbolListResult onRequestFinish(String s) {
        return Result.parseResult(s, SymbolListResult.class);
    }

    /**
     * The error path builds a result from the code and message alone, so callers must check it
     * before reading the list.
     */
    @Override
    protected SymbolListResult onRequestError(int i, String s) {
        return new SymbolListResult(i, s);
    }
}
