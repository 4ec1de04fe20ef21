/*
 * Request to URL_BATCH_GET_GROUP_INFO sent as GET, whose success and error paths both yield a
 * TagGroupListResult.
 */
package com.dalvonex.tbox.contact.api.request;

import android.content.Context;

import com.dalvonex.tbox.contact.api.UrlConstants;
import com.dalvonex.tbox.contact.api.entity.TagGroupListResult;
import com.dalvonex.wallet.api.entity.APIResult;
import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;

public class BatchGetGroupInfoRequest extends BaseTextRequest<TagGroupListResult> {

    public BatchGetGroupInfoRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return UrlConstants.URL_BATCH_GET_GROUP_INFO;
    }

    @Override
    public IRequest.HttpMethod getHttpMethod() {
        return IRequest.HttpMethod.GET;
    }

    /**
     * Passes the raw response text to APIResult.Companion.parseResult, asking it for a
     * TagGroupListResult.
     */
    @Override
    protected TagGroupListResult onRequestFinish(String txt) {
        return APIResult.Companion.parseResult(txt, TagGroupListResult.class);
    }

    /**
     * Wraps the error code and message in a TagGroupListResult so callers handle one type on both
     * paths; its group list stays null.
     */
    @Override
    protected TagGroupListResult onRequestError(int errorCode, String msg) {
        return new TagGroupListResult(errorCode, msg);
    }
}
