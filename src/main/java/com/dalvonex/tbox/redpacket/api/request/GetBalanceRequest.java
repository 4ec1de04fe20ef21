/*
 * Defines a GET call to UrlConstants.URL_GET_BALANCE that yields a GetBalanceResult. getUrl and
 * getHttpMethod give BaseTextRequest the endpoint and verb, and the response text goes to
 * APIResult's parseResult with GetBalanceResult.class.
 */
package com.dalvonex.tbox.redpacket.api.request;

import android.content.Context;

import com.dalvonex.tbox.redpacket.api.UrlConstants;
import com.dalvonex.tbox.redpacket.api.entity.GetBalanceResult;
import com.dalvonex.wallet.api.entity.APIResult;
import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;

public class GetBalanceRequest extends BaseTextRequest<GetBalanceResult> {

    public GetBalanceRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return UrlConstants.URL_GET_BALANCE;
    }

    @Override
    public IRequest.HttpMethod getHttpMethod() {
        return IRequest.HttpMethod.GET;
    }

    @Override
    protected GetBalanceResult onRequestFinish(String response) {
        return APIResult.Companion.parseResult(response, GetBalanceResult.class);
    }

    /**
     * A failure is turned into a GetBalanceResult carrying the status code and message rather than
     * a separate error type.
     */
    @Override
    protected GetBalanceResult onRequestError(int statusCode, String message) {
        return new GetBalanceResult(statusCode, message);
    }

}
