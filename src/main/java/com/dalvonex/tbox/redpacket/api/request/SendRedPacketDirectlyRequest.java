/*
 * Defines a POST call to UrlConstants.URL_SEND_RED_PACKET_DIRECTLY that yields a
 * SendRedPacketResult. It differs from SendRedPacketRequest only in the endpoint constant; the
 * response text goes to APIResult's parseResult with SendRedPacketResult.class.
 */
package com.dalvonex.tbox.redpacket.api.request;

import android.content.Context;

import com.dalvonex.tbox.redpacket.api.UrlConstants;
import com.dalvonex.tbox.redpacket.api.entity.SendRedPacketResult;
import com.dalvonex.wallet.api.entity.APIResult;
import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;

public class SendRedPacketDirectlyRequest extends BaseTextRequest<SendRedPacketResult> {

    public SendRedPacketDirectlyRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return UrlConstants.URL_SEND_RED_PACKET_DIRECTLY;
    }

    @Override
    public IRequest.HttpMethod getHttpMethod() {
        return IRequest.HttpMethod.POST;
    }

    @Override
    protected SendRedPacketResult onRequestFinish(String response) {
        return APIResult.Companion.parseResult(response, SendRedPacketResult.class);
    }

    /**
     * An error is wrapped in a SendRedPacketResult carrying the status code and message, so
     * callers handle one type either way.
     */
    @Override
    protected SendRedPacketResult onRequestError(int statusCode, String message) {
        return new SendRedPacketResult(statusCode, message);
    }

}
