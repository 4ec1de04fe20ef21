/*
 * GET request to URL_UPDATE_GROUP, answered with a plain Result on both the success and the error
 * path.
 */
package com.dalvonex.tbox.contact.api.request;

import android.content.Context;

import com.dalvonex.tbox.contact.api.UrlConstants;
import com.dalvonex.tbox.contact.api.entity.Result;
import com.dalvonex.wallet.api.entity.APIResult;
import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;

public class UpdateGroupInfoRequest extends BaseTextRequest<Result> {
    public UpdateGroupInfoRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return UrlConstants.URL_UPDATE_GROUP;
    }

    @Override
    public IRequest.HttpMethod getHttpMethod() {
        return IRequest.HttpMethod.GET;
    }

    /**
     * Passes the response text to APIResult.Companion.parseResult, asking it for the base Result
     * type.
     */
    @Override
    protected Result onRequestFinish(String txt) {
        return APIResult.Companion.parseResult(txt, Result.class);
    }

    /**
     * On failure a Result is built from the error code and message alone.
     */
    @Override
    protected Result onRequestError(int errorCode, String msg) {
        return new Result(errorCode, msg);
    }
}
