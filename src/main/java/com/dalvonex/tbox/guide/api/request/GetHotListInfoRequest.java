/*
 * Fetches the hot groups' latest messages with a GET request, reading the answer into
 * GroupNewMsgCountInfo, the same type GetGroupNewMsgRequest produces. A success is parsed from the
 * response text, and a failure becomes a GroupNewMsgCountInfo carrying only the error code and
 * message, so callers handle one type for both requests and both outcomes.
 */
package com.dalvonex.tbox.guide.api.request;

import android.content.Context;

import com.dalvonex.tbox.guide.api.entity.GroupNewMsgCountInfo;
import com.dalvonex.tbox.guide.api.UrlConstants;
import com.dalvonex.wallet.api.entity.APIResult;
import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;

/**
 * The hot groups' latest messages as of a time (chat/infonmsg, param date in milliseconds).
 */
public class GetHotListInfoRequest extends BaseTextRequest<GroupNewMsgCountInfo> {
    public GetHotListInfoRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return UrlConstants.URL_GET_GROUP_HOT_LIST_INFO;
    }

    @Override
    public IRequest.HttpMethod getHttpMethod() {
        return IRequest.HttpMethod.GET;
    }

    @Override
    protected GroupNewMsgCountInfo onRequestFinish(String txt) {
        return APIResult.Companion.parseResult(txt, GroupNewMsgCountInfo.class);
    }

    @Override
    protected GroupNewMsgCountInfo onRequestError(int errorCode, String msg) {
        return new GroupNewMsgCountInfo(errorCode, msg);
    }
}
