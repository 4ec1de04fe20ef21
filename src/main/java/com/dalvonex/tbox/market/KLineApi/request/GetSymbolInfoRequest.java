/*
 * Fetches the details of one trading pair with a GET to URL_GET_SYMBOL_INFO; the reply is parsed
 * into SymbolInfoResult, whose symbol_info includes a KLineItem market_detail.
 */
package com.dalvonex.tbox.market.KLineApi.request;

import android.content.Context;

import com.dalvonex.tbox.market.KLineApi.UrlConstants;
import com.dalvonex.tbox.market.KLineApi.entry.Result;
import com.dalvonex.tbox.market.KLineApi.entry.SymbolInfoResult;
import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;

public class GetSymbolInfoRequest extends BaseTextRequest<SymbolInfoResult> {
    public GetSymbolInfoRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return UrlConstants.URL_GET_SYMBOL_INFO;
    }

    @Override
    public IRequest.HttpMethod getHttpMethod() {
        return IRequest.HttpMethod.GET;
    }

    @Override
    protected SymbolInfoResult onRequestFinish(String result) {
        return Result.parseResult(result, SymbolInfoResult.class);
    }

    /**
     * An error status and body are wrapped as code and message without parsing, so symbol_info
     * stays null.
     */
    @Override
    protected SymbolInfoResult onRequestError(int status, String result) {
        return new SymbolInfoResult(status, result);
    }
}
