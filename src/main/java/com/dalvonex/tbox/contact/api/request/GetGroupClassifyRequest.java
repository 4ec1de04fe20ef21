/*
 * POST request to URL_GET_RECOMMEND_CLASSIFY_INFO that turns the reply into a
 * GroupClassifyInfoResult, or builds one from an error.
 */
package com.dalvonex.tbox.contact.api.request;

import android.content.Context;

import com.dalvonex.tbox.contact.api.UrlConstants;
import com.dalvonex.tbox.contact.api.entity.GroupClassifyInfoResult;
import com.dalvonex.wallet.api.entity.APIResult;
import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;

public class GetGroupClassifyRequest extends BaseTextRequest<GroupClassifyInfoResult> {

    public GetGroupClassifyRequest(Context context) {
        super(context);
    }

    /**
     * Passes the response text to APIResult.Companion.parseResult, which builds the
     * GroupClassifyInfoResult with its tag list.
     */
    @Override
    protected GroupClassifyInfoResult onRequestFinish(String txt) {
        return APIResult.Companion.parseResult(txt, GroupClassifyInfoResult.class);
    }

    /**
     * Keeps the same result type on failure: only the code and message are set, and the list stays
     * null.
     */
    @Override
    protected GroupClassifyInfoResult onRequestError(int errorCode, String msg) {
        return new GroupClassifyInfoResult(errorCode, msg);
    }

    @Override
    public String getUrl() {
        return UrlConstants.URL_GET_RECOMMEND_CLASSIFY_INFO;
    }

    @Override
    public IRequest.HttpMethod getHttpMethod() {
        return IRequest.HttpMethod.POST;
    }
}
