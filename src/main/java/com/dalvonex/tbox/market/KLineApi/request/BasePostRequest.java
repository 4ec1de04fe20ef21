/*
 * Base for POST calls whose reply is a plain Result. A finished response text is parsed into
 * Result, and an error status with its body becomes a Result directly. getUrl() returns null here,
 * so each subclass supplies the endpoint.
 */
package com.dalvonex.tbox.market.KLineApi.request;

import android.content.Context;

import com.dalvonex.tbox.market.KLineApi.entry.Result;
import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;

public class BasePostRequest extends BaseTextRequest<Result> {

    public BasePostRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        // No endpoint here; subclasses such as LikeSymbolRequest override getUrl with their own.
        return null;
    }

    @Override
    public IRequest.HttpMethod getHttpMethod() {
        return IRequest.HttpMethod.POST;
    }

    @Override
    protected Result onRequestFinish(String result) {
        return Result.parseResult(result, Result.class);
    }

    @Override
    protected Result onRequestError(int status, String result) {
        return new Result(status, result);
    }
}
