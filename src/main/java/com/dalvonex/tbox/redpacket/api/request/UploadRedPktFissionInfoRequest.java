/*
 * Defines a POST call to UrlConstants.URL_UPLOAD_RED_PACKET_FISSION_INFO that yields a Result.
 * getUrl returns that fixed constant and logs it as a side effect. The response text goes to
 * APIResult's parseResult with Result.class, and a failure becomes a Result carrying the status
 * code and message.
 */
package com.dalvonex.tbox.redpacket.api.request;

import android.content.Context;
import android.util.Log;

import com.dalvonex.tbox.redpacket.api.UrlConstants;
import com.dalvonex.tbox.redpacket.api.entity.Result;
import com.dalvonex.wallet.api.entity.APIResult;
import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;

public class UploadRedPktFissionInfoRequest extends BaseTextRequest<Result> {
    public UploadRedPktFissionInfoRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        // Logs under the tag red on every call, so each time the URL is read adds one log line.
        Log.d("red", String.format("Red_fission--UploadRedPktFissionInfoRequest getUrl() = %s", UrlConstants.URL_UPLOAD_RED_PACKET_FISSION_INFO));
        return UrlConstants.URL_UPLOAD_RED_PACKET_FISSION_INFO;
    }

    @Override
    public IRequest.HttpMethod getHttpMethod() {
        return IRequest.HttpMethod.POST;
    }

    @Override
    protected Result onRequestFinish(String response) {
        return APIResult.Companion.parseResult(response, Result.class);
    }

    @Override
    protected Result onRequestError(int statusCode, String message) {
        return new Result(statusCode, message);
    }
}
