/*
 * GET request for searching coins by keyword. The caller attaches the currency_name parameter
 * before request() runs. The response is parsed with Gson into a SearchCurrencyResult, and a
 * failure becomes a SearchCurrencyResult holding the code and message.
 */
package com.dalvonex.tbox.market.coinapi.request;

import android.content.Context;

import com.dalvonex.tbox.market.coinapi.UrlConstants;
import com.dalvonex.tbox.market.coinapi.entity.SearchCurrencyResult;
import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;
import com.google.gson.GsonBuilder;

public class GetSearchCoinRequest extends BaseTextRequest<SearchCurrencyResult> {


    public GetSearchCoinRequest(Context context) {
        super(context);
    }

    @Override
    protected SearchCurrencyResult onRequestFinish(String result) {
        // A new Gson per call; null or empty text yields null, and malformed JSON throws
        // JsonSyntaxException.
        return new GsonBuilder().create().fromJson(result, SearchCurrencyResult.class);


    }

    @Override
    protected SearchCurrencyResult onRequestError(int errorCode, String errorMessage) {
        // Returns the failure as a result object, not an exception.
        return new SearchCurrencyResult(errorCode, errorMessage);
    }

    @Override
    public String getUrl() {
        // The keyword is not part of this URL; it arrives through addParams.
        return UrlConstants.URL_GET_COIN_SEARCH_KEY;

    }

    @Override
    public IRequest.HttpMethod getHttpMethod() {
        return IRequest.HttpMethod.GET;
    }
}
