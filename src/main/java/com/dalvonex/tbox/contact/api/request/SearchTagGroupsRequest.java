/*
 * GET request to URL_SEARCH_TAG_GROUPS, answered with a TagGroupListResult on both the success and
 * the error path.
 */
package com.dalvonex.tbox.contact.api.request;

import android.content.Context;

import com.dalvonex.tbox.contact.api.UrlConstants;
import com.dalvonex.tbox.contact.api.entity.TagGroupListResult;
import com.dalvonex.wallet.api.entity.APIResult;
import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;

public class SearchTagGroupsRequest extends BaseTextRequest<TagGroupListResult> {

    public SearchTagGroupsRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return UrlConstants.URL_SEARCH_TAG_GROUPS;
    }

    @Override
    public IRequest.HttpMethod getHttpMethod() {
        return IRequest.HttpMethod.GET;
    }

    /**
     * Passes the response text to APIResult.Companion.parseResult to build the TagGroupListResult
     * of matching groups.
     */
    @Override
    protected TagGroupListResult onRequestFinish(String txt) {
        return APIResult.Companion.parseResult(txt, TagGroupListResult.class);
    }

    /**
     * On failure only the code and message are set; getData is null and row_count is 0.
     */
    @Override
    protected TagGroupListResult onRequestError(int errorCode, String msg) {
        return new TagGroupListResult(errorCode, msg);
    }
}
