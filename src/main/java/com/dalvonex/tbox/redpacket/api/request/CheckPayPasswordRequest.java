/*
 * Defines a GET call to UrlConstants.URL_CHECK_PAY_PASSWORD whose outcome is always a Result.
 * getUrl and getHttpMethod supply the endpoint and verb to BaseTextRequest, and a returned body
 * goes to APIResult's parseResult with Result.class.
 */
package com.dalvonex.tbox.redpacket.api.request;

import android.content.Context;

import com.dalvonex.tbox.redpacket.api.UrlConstants;
import com.dalvonex.tbox.redpacket.api.entity.Result;
import com.dalvonex.wallet.api.entity.APIResult;
import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;

public class CheckPayPasswordRequest extends BaseTextRequest<Result> {

    public CheckPayPasswordRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return UrlConstants.URL_CHECK_PAY_PASSWORD;
    }

    @Override
    public IRequest.HttpMethod getHttpMethod() {
        return IRequest.HttpMethod.GET;
    }

    @Override
    protected Result onRequestFinish(String response) {
        return APIResult.Companion.parseResult(response, Result.class);
    }

    /**
     * A failure also yields a Result, built from the status code and message, so both outcomes
     * reach callers as one type.
     */
    @Override
    protected Result onRequestError(int statusCode, String message) {
        return new Result(statusCode, message);
    }

}
