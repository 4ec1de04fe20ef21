/*
 * Fetches a currency's details with a GET to URL_GET_CURRENCY_INFO; Result.parseResult turns a
 * finished response text into CurrencyInfoResult, whose currency_info holds the fields.
 */
package com.dalvonex.tbox.market.KLineApi.request;

import android.content.Context;

import com.dalvonex.tbox.market.KLineApi.UrlConstants;
import com.dalvonex.tbox.market.KLineApi.entry.CurrencyInfoResult;
import com.dalvonex.tbox.market.KLineApi.entry.Result;
import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;

public class GetCurrencyInfoRequest extends BaseTextRequest<CurrencyInfoResult> {

    public GetCurrencyInfoRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return UrlConstants.URL_GET_CURRENCY_INFO;
    }

    @Override
    public IRequest.HttpMethod getHttpMethod() {
        return IRequest.HttpMethod.GET;
    }

    @Override
    protected CurrencyInfoResult onRequestFinish(String result) {
        return Result.parseResult(result, CurrencyInfoResult.class);
    }

    /**
     * Errors skip parsing: the status and raw body go straight into the (code, message)
     * constructor, so currency_info stays null.
     */
    @Override
    protected CurrencyInfoResult onRequestError(int status, String result) {
        return new CurrencyInfoResult(status, result);
    }
}
