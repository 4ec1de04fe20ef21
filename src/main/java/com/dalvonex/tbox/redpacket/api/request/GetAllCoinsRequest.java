/*
 * Defines a GET call to UrlConstants.URL_GET_ALL_COINS that yields a GetCoinsResult. The response
 * text goes to APIResult's parseResult with GetCoinsResult.class, the same result type
 * GetMyCoinsRequest produces from its own endpoint.
 */
package com.dalvonex.tbox.redpacket.api.request;

import android.content.Context;

import com.dalvonex.tbox.redpacket.api.UrlConstants;
import com.dalvonex.tbox.redpacket.api.entity.GetCoinsResult;
import com.dalvonex.wallet.api.entity.APIResult;
import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;

public class GetAllCoinsRequest extends BaseTextRequest<GetCoinsResult> {

    public GetAllCoinsRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return UrlConstants.URL_GET_ALL_COINS;
    }

    @Override
    public IRequest.HttpMethod getHttpMethod() {
        return IRequest.HttpMethod.GET;
    }

    @Override
    protected GetCoinsResult onRequestFinish(String response) {
        return APIResult.Companion.parseResult(response, GetCoinsResult.class);
    }

    /**
     * An error is wrapped in a GetCoinsResult holding the status code and message, so callers get
     * one type for both outcomes.
     */
    @Override
    protected GetCoinsResult onRequestError(int statusCode, String message) {
        return new GetCoinsResult(statusCode, message);
    }

}
