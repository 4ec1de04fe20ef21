/*
 * GET request to URL_SEARCH_GROUP_TAG whose success and error paths both give a
 * GroupTagsListResult.
 */
package com.dalvonex.tbox.contact.api.request;

import android.content.Context;

import com.dalvonex.tbox.contact.api.UrlConstants;
import com.dalvonex.tbox.contact.api.entity.GroupTagsListResult;
import com.dalvonex.wallet.api.entity.APIResult;
import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;

public class SearchGroupTagsRequest extends BaseTextRequest<GroupTagsListResult> {
    public SearchGroupTagsRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return UrlConstants.URL_SEARCH_GROUP_TAG;
    }

    @Override
    public IRequest.HttpMethod getHttpMethod() {
        return IRequest.HttpMethod.GET;
    }

    /**
     * Passes the response text to APIResult.Companion.parseResult, which fills the tag list from
     * the label_list key.
     */
    @Override
    protected GroupTagsListResult onRequestFinish(String txt) {
        return APIResult.Companion.parseResult(txt, GroupTagsListResult.class);
    }

    /**
     * Builds a GroupTagsListResult from the error code and message alone, so getData returns null
     * on this path.
     */
    @Override
    protected GroupTagsListResult onRequestError(int errorCode, String msg) {
        return new GroupTagsListResult(errorCode, msg);
    }
}
