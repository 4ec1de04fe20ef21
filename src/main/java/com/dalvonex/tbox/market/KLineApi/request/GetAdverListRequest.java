/*
 * Fetches the advertisement list with a GET to URL_GET_ADVER_LIST, turning a finished response
 * text into AdverListResult through Result.parseResult.
 */
package com.dalvonex.tbox.market.KLineApi.request;

import android.content.Context;

import com.dalvonex.tbox.market.KLineApi.UrlConstants;
import com.dalvonex.tbox.market.KLineApi.entry.AdverListResult;
import com.dalvonex.tbox.market.KLineApi.entry.Result;
import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;

public class GetAdverListRequest extends BaseTextRequest<AdverListResult> {
    public GetAdverListRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return UrlConstants.URL_GET_ADVER_LIST;
    }

    @Override
    public IRequest.HttpMethod getHttpMethod() {
        return IRequest.HttpMethod.GET;
    }

    @Override
    protected AdverListResult onRequestFinish(String result) {
        return Result.parseResult(result, AdverListResult.class);
    }

    /**
     * On failure the HTTP status becomes the result code and the raw body its message, so callers
     * check one AdverListResult type for both outcomes.
     */
    @Override
    protected AdverListResult onRequestError(int status, String result) {
        return new AdverListResult(status, result);
    }
}
