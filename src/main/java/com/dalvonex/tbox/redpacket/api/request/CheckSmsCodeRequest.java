/*
 * Defines a GET call to UrlConstants.URL_VERIFY_CODE that yields a Result. getUrl and
 * getHttpMethod give BaseTextRequest the endpoint and verb, and the response text is handed to
 * APIResult's parseResult with Result.class.
 */
package com.dalvonex.tbox.redpacket.api.request;

import android.content.Context;

import com.dalvonex.tbox.redpacket.api.UrlConstants;
import com.dalvonex.tbox.redpacket.api.entity.Result;
import com.dalvonex.wallet.api.entity.APIResult;
import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;

public class CheckSmsCodeRequest extends BaseTextRequest<Result> {

    public CheckSmsCodeRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return UrlConstants.URL_VERIFY_CODE;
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
     * An error is wrapped in a Result holding the status code and message instead of producing a
     * separate type.
     */
    @Override
    protected Result onRequestError(int statusCode, String message) {
        return new Result(statusCode, message);
    }

}
