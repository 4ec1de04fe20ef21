/*
 * Fetches an order book with a GET to URL_GET_DEPTH and parses the reply into DepthResult, whose
 * DepthData can then feed getAdapterData for display rows.
 */
package com.dalvonex.tbox.market.KLineApi.request;

import android.content.Context;

import com.dalvonex.tbox.market.KLineApi.UrlConstants;
import com.dalvonex.tbox.market.KLineApi.entry.DepthResult;
import com.dalvonex.tbox.market.KLineApi.entry.Result;
import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;

public class GetDepthRequest extends BaseTextRequest<DepthResult> {
    public GetDepthRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return UrlConstants.URL_GET_DEPTH;
    }

    @Override
    public IRequest.HttpMethod getHttpMethod() {
        return IRequest.HttpMethod.GET;
    }

    @Override
    protected DepthResult onRequestFinish(String result) {
        return Result.parseResult(result, DepthResult.class);
    }

    /**
     * On error there is no DepthData; the status and body become the result's code and message.
     */
    @Override
    protected DepthResult onRequestError(int status, String result) {
        return new DepthResult(status, result);
    }
}
