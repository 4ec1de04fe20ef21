/*
 * Defines a GET call to UrlConstants.URL_COIN_HISTORY that yields a CoinHistoryResult. getUrl and
 * getHttpMethod give BaseTextRequest the endpoint and verb, and the response text goes to
 * APIResult's parseResult with CoinHistoryResult.class.
 */
package com.dalvonex.tbox.redpacket.api.request;

import android.content.Context;

import com.dalvonex.tbox.redpacket.api.UrlConstants;
import com.dalvonex.tbox.redpacket.api.entity.CoinHistoryResult;
import com.dalvonex.wallet.api.entity.APIResult;
import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;

public class GetCoinHistoryRequest extends BaseTextRequest<CoinHistoryResult> {

    public GetCoinHistoryRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return UrlConstants.URL_COIN_HISTORY;
    }

    @Override
    public IRequest.HttpMethod getHttpMethod() {
        return IRequest.HttpMethod.GET;
    }

    @Override
    protected CoinHistoryResult onRequestFinish(String response) {
        return APIResult.Companion.parseResult(response, CoinHistoryResult.class);
    }

    /**
     * A failure is turned into a CoinHistoryResult carrying the status code and message rather
     * than a separate error type.
     */
    @Override
    protected CoinHistoryResult onRequestError(int statusCode, String message) {
        return new CoinHistoryResult(statusCode, message);
    }

}
