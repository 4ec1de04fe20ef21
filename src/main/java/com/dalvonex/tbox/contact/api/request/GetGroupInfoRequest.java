/*
 * GET request to URL_GET_GROUP_INFO, answered with a GroupInfoResult on both the success and the
 * error path.
 */
package com.dalvonex.tbox.contact.api.request;

import android.content.Context;

import com.dalvonex.tbox.contact.api.UrlConstants;
import com.dalvonex.tbox.contact.api.entity.GroupInfoResult;
import com.dalvonex.wallet.api.entity.APIResult;
import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;

public class GetGroupInfoRequest extends BaseTextRequest<GroupInfoResult> {


    public GetGroupInfoRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return UrlConstants.URL_GET_GROUP_INFO;
    }

    @Override
    public IRequest.HttpMethod getHttpMethod() {
        return IRequest.HttpMethod.GET;
    }

    /**
     * Passes the response text to APIResult.Companion.parseResult to build the GroupInfoResult and
     * its group_info.
     */
    @Override
    protected GroupInfoResult onRequestFinish(String txt) {
        return APIResult.Companion.parseResult(txt, GroupInfoResult.class);
    }

    /**
     * On failure only the code and message are set, so group_info stays null and must be checked.
     */
    @Override
    protected GroupInfoResult onRequestError(int errorCode, String msg) {
        return new GroupInfoResult(errorCode, msg);
    }
}
