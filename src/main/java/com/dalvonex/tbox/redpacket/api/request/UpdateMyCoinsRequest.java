/*
 * Defines a POST call to UrlConstants.URL_UPDATE_MY_COINS that yields a Result. getUrl and
 * getHttpMethod give BaseTextRequest the endpoint and verb, and the response text goes to
 * APIResult's parseResult with Result.class.
 */
package com.dalvonex.tbox.redpacket.api.request;

import android.content.Context;

import com.dalvonex.tbox.redpacket.api.UrlConstants;
import com.dalvonex.tbox.redpacket.api.entity.Result;
import com.dalvonex.wallet.api.entity.APIResult;
import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;

public class UpdateMyCoinsRequest extends BaseTextRequest<Result> {

    public UpdateMyCoinsRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return UrlConstants.URL_UPDATE_MY_COINS;
    }

    @Override
    public IRequest.HttpMethod getHttpMethod() {
        return IRequest.HttpMethod.POST;
    }

    @Override
    protected Result onRequestFinish(String response) {
        return APIResult.Companion.parseResult(response, Result.class);
    }

    /**
     * A failure still yields a Result, holding the status code and message, so both outcomes share
     * one type.
     */
    @Override
    protected Result onRequestError(int statusCode, String message) {
        return new Result(statusCode, message);
    }

}
