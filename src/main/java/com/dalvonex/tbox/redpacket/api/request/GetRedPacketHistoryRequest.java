/*
 * Defines a GET call to UrlConstants.URL_GET_RED_PACKET_HISTORY that yields a
 * GetRedPacketHistoryResult. getUrl and getHttpMethod give BaseTextRequest the endpoint and verb,
 * and the response text goes to APIResult's parseResult with GetRedPacketHistoryResult.class.
 */
package com.dalvonex.tbox.redpacket.api.request;

import android.content.Context;

import com.dalvonex.tbox.redpacket.api.UrlConstants;
import com.dalvonex.tbox.redpacket.api.entity.GetRedPacketHistoryResult;
import com.dalvonex.wallet.api.entity.APIResult;
import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;

public class GetRedPacketHistoryRequest extends BaseTextRequest<GetRedPacketHistoryResult> {

    public GetRedPacketHistoryRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return UrlConstants.URL_GET_RED_PACKET_HISTORY;
    }

    @Override
    public IRequest.HttpMethod getHttpMethod() {
        return IRequest.HttpMethod.GET;
    }

    @Override
    protected GetRedPacketHistoryResult onRequestFinish(String response) {
        return APIResult.Companion.parseResult(response, GetRedPacketHistoryResult.class);
    }

    /**
     * A failure becomes a GetRedPacketHistoryResult built from the status code and message, so
     * callers handle one type whether the call worked or not.
     */
    @Override
    protected GetRedPacketHistoryResult onRequestError(int statusCode, String message) {
        return new GetRedPacketHistoryResult(statusCode, message);
    }

}
