/*
 * Fetches the helper copywriting with a GET to the copywriter URL and returns it as a
 * HelperResult, so a successful reply carries its payload in data.
 */
package com.dalvonex.tbox.market.helperapi.request;

import android.content.Context;

import com.dalvonex.tbox.market.helperapi.UrlConstants;
import com.dalvonex.tbox.market.helperapi.entity.HelperResult;
import com.dalvonex.tbox.market.helperapi.entity.Result;
import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;

public class GetHelperCopyWritingRequest extends BaseTextRequest<HelperResult> {

    public GetHelperCopyWritingRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return UrlConstants.URL_GET_COPY_WRITING;
    }

    @Override
    public IRequest.HttpMethod getHttpMethod() {
        return IRequest.HttpMethod.GET;
    }

    @Override
    protected HelperResult onRequestFinish(String s) {
        return Result.parseResult(s, HelperResult.class);
    }

    @Override
    protected HelperResult onRequestError(int i, String s) {
        return new HelperResult(i, s);
    }
}
