/*
 * Defines a GET request to the group-init URL. A successful body is parsed by Gson into
 * GroupNamesResult. A failure becomes a GroupNamesResult carrying the error code and message, so
 * both paths yield the same result type.
 */
package com.dalvonex.tbox.groupinit;

import android.content.Context;

import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GetGroupNamesApiRequest extends BaseTextRequest<GroupNamesResult> {

    public GetGroupNamesApiRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return UrlConstants.URL_GET_GROUPNAMES;
    }

    @Override
    public IRequest.HttpMethod getHttpMethod() {
        return IRequest.HttpMethod.GET;
    }

    @Override
    protected GroupNamesResult onRequestFinish(String result) {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(result, GroupNamesResult.class);
    }

    @Override
    protected GroupNamesResult onRequestError(int code, String errorMessage) {
        GroupNamesResult result = new GroupNamesResult();
        result.setCode(code);
        result.setMsg(errorMessage);
        return result;
    }

}
