/*
 * Fetches the trading-pair list with a GET to URL_GET_SYMBOL_LIST; SymbolListResult comes from the
 * KLineApi package rather than entry but is parsed through Result.parseResult like the others.
 */
package com.dalvonex.tbox.market.KLineApi.request;

import android.content.Context;

import com.dalvonex.tbox.market.KLineApi.SymbolListResult;
import com.dalvonex.tbox.market.KLineApi.UrlConstants;
import com.dalvonex.tbox.market.KLineApi.entry.Result;
import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;

public class GetSymbolListRequest extends BaseTextRequest<SymbolListResult> {

    public GetSymbolListRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return UrlConstants.URL_GET_SYMBOL_LIST;
    }

    @Override
    public IRequest.HttpMethod getHttpMethod() {
        return IRequest.HttpMethod.GET;
    }

    @Override
    protected SymbolListResult onRequestFinish(String result) {
        return Result.parseResult(result, SymbolListResult.class);
    }

    /**
     * Errors are wrapped through SymbolListResult's (status, body) constructor instead of being
     * parsed.
     */
    @Override
    protected SymbolListResult onRequestError(int status, String result) {
        return new SymbolListResult(status, result);
    }
}
