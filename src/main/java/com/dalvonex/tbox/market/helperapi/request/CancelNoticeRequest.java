/*
 * Request that turns off a reminder for a symbol: it POSTs the manager's signed parameters to the
 * cancel-notice URL and turns the reply into a plain Result.
 */
package com.dalvonex.tbox.market.helperapi.request;

import android.content.Context;

import com.dalvonex.tbox.market.helperapi.UrlConstants;
import com.dalvonex.tbox.market.helperapi.entity.Result;
import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;

public class CancelNoticeRequest extends BaseTextRequest<Result> {

    public CancelNoticeRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return UrlConstants.URL_CLOSE_REMIND;
    }

    @Override
    public IRequest.HttpMethod getHttpMethod() {
        return IRequest.HttpMethod.POST;
    }

    @Override
    protected Result onRequestFinish(String s) {
        return Result.parseResult(s, Result.class);
    }

    @Override
    protected Result onRequestError(int i, String s) {
        return new Result(i, s);
    }
}
