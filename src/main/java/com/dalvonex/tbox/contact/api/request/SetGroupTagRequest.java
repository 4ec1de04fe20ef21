/*
 * GET request to URL_SET_GROUP_TAG whose outcome is read as a plain Result, with no extra payload
 * type.
 */
package com.dalvonex.tbox.contact.api.request;

import android.content.Context;

import com.dalvonex.tbox.contact.api.UrlConstants;
import com.dalvonex.tbox.contact.api.entity.Result;
import com.dalvonex.wallet.api.entity.APIResult;
import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;

public class SetGroupTagRequest extends BaseTextRequest<Result> {
    public SetGroupTagRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return UrlConstants.URL_SET_GROUP_TAG;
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
     * Builds a Result from the error code and message, so callers see the same type whether the
     * call worked or not.
     */
    @Override
    protected Result onRequestError(int errorCode, String msg) {
        return new Result(errorCode, msg);
    }
}
