/*
 * Fetches candle data with a GET to URL_GET_KLINE and parses the response text into KLineResult,
 * whose list is read back through getData().
 */
package com.dalvonex.tbox.market.KLineApi.request;

import android.content.Context;

import com.dalvonex.tbox.market.KLineApi.UrlConstants;
import com.dalvonex.tbox.market.KLineApi.entry.KLineResult;
import com.dalvonex.tbox.market.KLineApi.entry.Result;
import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;

public class GetKLineRequest extends BaseTextRequest<KLineResult> {

    public GetKLineRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return UrlConstants.URL_GET_KLINE;
    }

    @Override
    public IRequest.HttpMethod getHttpMethod() {
        return IRequest.HttpMethod.GET;
    }

    @Override
    protected KLineResult onRequestFinish(String result) {
        return Result.parseResult(result, KLineResult.class);
    }

    /**
     * A failure returns a KLineResult built from the status and raw body, and its getData() then
     * returns null.
     */
    @Override
    protected KLineResult onRequestError(int status, String result) {
        return new KLineResult(status, result);
    }
}
