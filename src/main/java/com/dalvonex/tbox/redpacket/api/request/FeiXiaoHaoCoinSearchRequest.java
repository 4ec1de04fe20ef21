/*
 * Defines a GET call to a fixed external address that yields a FeiXiaoHaoCoinSearchResult. A
 * response body goes to APIResult's parseResult with that class, and an error becomes the same
 * type carrying the status code and message.
 */
package com.dalvonex.tbox.redpacket.api.request;

import android.content.Context;

import com.dalvonex.tbox.redpacket.api.entity.FeiXiaoHaoCoinSearchResult;
import com.dalvonex.wallet.api.entity.APIResult;
import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;

public class FeiXiaoHaoCoinSearchRequest extends BaseTextRequest<FeiXiaoHaoCoinSearchResult> {

    public FeiXiaoHaoCoinSearchRequest(Context context) {
        super(context);
    }

    /**
     * The address is a literal rather than a UrlConstants entry, so it changes only by editing
     * this method.
     */
    @Override
    public String getUrl() {
        return "https://app.fxh.io/api/coin/search";
    }

    @Override
    public IRequest.HttpMethod getHttpMethod() {
        return IRequest.HttpMethod.GET;
    }

    @Override
    protected FeiXiaoHaoCoinSearchResult onRequestFinish(String response) {
        return APIResult.Companion.parseResult(response, FeiXiaoHaoCoinSearchResult.class);
    }

    @Override
    protected FeiXiaoHaoCoinSearchResult onRequestError(int statusCode, String message) {
        return new FeiXiaoHaoCoinSearchResult(statusCode, message);
    }

}
