/*
 * Defines a GET call to UrlConstants.URL_GET_RED_PACKET_INFO that yields a GetRedPacketInfoResult.
 * getUrl and getHttpMethod give BaseTextRequest the endpoint and verb, and the response text goes
 * to APIResult's parseResult with GetRedPacketInfoResult.class.
 */
package com.dalvonex.tbox.redpacket.api.request;

import android.content.Context;

import com.dalvonex.tbox.redpacket.api.UrlConstants;
import com.dalvonex.tbox.redpacket.api.entity.GetRedPacketInfoResult;
import com.dalvonex.wallet.api.entity.APIResult;
import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;

public class GetRedPacketInfoRequest extends BaseTextRequest<GetRedPacketInfoResult> {

    public GetRedPacketInfoRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return UrlConstants.URL_GET_RED_PACKET_INFO;
    }

    @Override
    public IRequest.HttpMethod getHttpMethod() {
        return IRequest.HttpMethod.GET;
    }

    @Override
    protected GetRedPacketInfoResult onRequestFinish(String response) {
        return APIResult.Companion.parseResult(response, GetRedPacketInfoResult.class);
    }

    /**
     * A failure becomes a GetRedPacketInfoResult built from the status code and message, so
     * callers handle one type for both outcomes.
     */
    @Override
    protected GetRedPacketInfoResult onRequestError(int statusCode, String message) {
        return new GetRedPacketInfoResult(statusCode, message);
    }

}
