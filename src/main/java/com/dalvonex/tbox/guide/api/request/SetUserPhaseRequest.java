/*
 * Sends the user's guide phase to the server with a POST request. The answer is parsed into the
 * base Result type, and a failure becomes a Result built from the error code and message, so
 * success and failure reach the caller as the same type.
 */
package com.dalvonex.tbox.guide.api.request;

import android.content.Context;

import com.dalvonex.tbox.contact.api.entity.Result;
import com.dalvonex.tbox.guide.api.UrlConstants;
import com.dalvonex.wallet.api.entity.APIResult;
import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;

/**
 * Reports the guide phase a user reached (setVeteran, params userId, telegramId, phase); only
 * code and message are read.
 */
public class SetUserPhaseRequest extends BaseTextRequest<Result> {
    public SetUserPhaseRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return UrlConstants.URL_SET_USER_PHASE;
    }

    @Override
    public IRequest.HttpMethod getHttpMethod() {
        // POST, unlike the read requests of this package, which all use GET.
        return IRequest.HttpMethod.POST;
    }

    @Override
    protected Result onRequestFinish(String txt) {
        return APIResult.Companion.parseResult(txt, Result.class);
    }

    @Override
    protected Result onRequestError(int errorCode, String msg) {
        return new Result(errorCode, msg);
    }
}
