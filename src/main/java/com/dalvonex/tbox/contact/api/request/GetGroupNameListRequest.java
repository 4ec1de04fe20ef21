/*
 * POST request to URL_GET_RECOMMEND_LIST_INFO whose success and error paths both give a
 * GroupRecommendResult.
 */
package com.dalvonex.tbox.contact.api.request;

import android.content.Context;

import com.dalvonex.tbox.contact.api.UrlConstants;
import com.dalvonex.tbox.contact.api.entity.GroupRecommendResult;
import com.dalvonex.wallet.api.entity.APIResult;
import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;

public class GetGroupNameListRequest extends BaseTextRequest<GroupRecommendResult> {
    public GetGroupNameListRequest(Context context) {
        super(context);
    }

    /**
     * Passes the response text to APIResult.Companion.parseResult, asking it for a
     * GroupRecommendResult.
     */
    @Override
    protected GroupRecommendResult onRequestFinish(String txt) {
        return APIResult.Companion.parseResult(txt, GroupRecommendResult.class);
    }

    /**
     * Builds a GroupRecommendResult from the error code and message, so callers get the same type
     * whether the call worked or not.
     */
    @Override
    protected GroupRecommendResult onRequestError(int errorCode, String msg) {
        return new GroupRecommendResult(errorCode, msg);
    }

    @Override
    public String getUrl() {
        return UrlConstants.URL_GET_RECOMMEND_LIST_INFO;
    }

    @Override
    public IRequest.HttpMethod getHttpMethod() {
        return IRequest.HttpMethod.POST;
    }

}
