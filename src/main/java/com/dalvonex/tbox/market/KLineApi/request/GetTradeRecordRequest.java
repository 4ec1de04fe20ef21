/*
 * Fetches recent trade records with a GET to URL_GET_TRADE_RECORD and parses the response text
 * into TradeResult with Result.parseResult.
 */
package com.dalvonex.tbox.market.KLineApi.request;

import android.content.Context;

import com.dalvonex.tbox.market.KLineApi.UrlConstants;
import com.dalvonex.tbox.market.KLineApi.entry.Result;
import com.dalvonex.tbox.market.KLineApi.entry.TradeResult;
import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;

public class GetTradeRecordRequest extends BaseTextRequest<TradeResult> {
    public GetTradeRecordRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return UrlConstants.URL_GET_TRADE_RECORD;
    }

    @Override
    public IRequest.HttpMethod getHttpMethod() {
        return IRequest.HttpMethod.GET;
    }

    @Override
    protected TradeResult onRequestFinish(String result) {
        return Result.parseResult(result, TradeResult.class);
    }

    /**
     * The status and raw body become a TradeResult's code and message, so errors and successes
     * share one return type.
     */
    @Override
    protected TradeResult onRequestError(int status, String result) {
        return new TradeResult(status, result);
    }
}
