/*
 * Fetches the user's guide phase with a GET request. The response text is parsed into
 * UserPhaseResult. On failure a UserPhaseResult is built from the error code and message, and
 * since that path never sets phase, it reads PHASE_NO_SET, so a caller tells a failure apart by
 * the code rather than by the phase.
 */
package com.dalvonex.tbox.guide.api.request;

import android.content.Context;

import com.dalvonex.tbox.guide.api.entity.UserPhaseResult;
import com.dalvonex.tbox.guide.api.UrlConstants;
import com.dalvonex.wallet.api.entity.APIResult;
import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;

/**
 * Reads the guide phase the server holds for a user (getVeteran, param userId).
 */
public class GetUserPhaseRequest extends BaseTextRequest<UserPhaseResult> {
    public GetUserPhaseRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return UrlConstants.URL_GET_USER_PHASE;
    }

    @Override
    public IRequest.HttpMethod getHttpMethod() {
        return IRequest.HttpMethod.GET;
    }

    @Override
    protected UserPhaseResult onRequestFinish(String txt) {
        return APIResult.Companion.parseResult(txt, UserPhaseResult.class);
    }

    @Override
    protected UserPhaseResult onRequestError(int errorCode, String msg) {
        return new UserPhaseResult(errorCode, msg);
    }
}
