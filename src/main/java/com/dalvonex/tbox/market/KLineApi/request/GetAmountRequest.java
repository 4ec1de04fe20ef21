/*
 * Fetches an amount summary with a GET to URL_GET_AMOUNT and parses the response text into
 * AmountResult, whose data field holds one KLineItem.
 */
package com.dalvonex.tbox.market.KLineApi.request;

import android.content.Context;

import com.dalvonex.tbox.market.KLineApi.UrlConstants;
import com.dalvonex.tbox.market.KLineApi.entry.AmountResult;
import com.dalvonex.tbox.market.KLineApi.entry.Result;
import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;

public class GetAmountRequest extends BaseTextRequest<AmountResult> {
    public GetAmountRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return UrlConstants.URL_GET_AMOUNT;
    }

    @Override
    public IRequest.HttpMethod getHttpMethod() {
        return IRequest.HttpMethod.GET;
    }

    @Override
    protected AmountResult onRequestFinish(String result) {
        return Result.parseResult(result, AmountResult.class);
    }

    /**
     * An error keeps the status as the code and the body as the message, leaving data unset in the
     * returned AmountResult.
     */
    @Override
    protected AmountResult onRequestError(int status, String result) {
        return new AmountResult(status, result);
    }
}
