/*
 * GET request for the hot coin list. It shares GetAllCoinRequest's result type and parsing and
 * differs only in its URL. Responses are parsed with Gson, and failures become a CoinTagInfoResult
 * holding the code and message.
 */
package com.dalvonex.tbox.market.coinapi.request;

import android.content.Context;

import com.dalvonex.tbox.market.coinapi.UrlConstants;
import com.dalvonex.tbox.market.coinapi.entity.CoinTagInfoResult;
import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;
import com.google.gson.GsonBuilder;

public class GetHotCoinRequest extends BaseTextRequest<CoinTagInfoResult> {


    public GetHotCoinRequest(Context context) {
        super(context);
    }

    @Override
    protected CoinTagInfoResult onRequestFinish(String result) {
        // A new Gson per call; null or empty text yields null, and malformed JSON throws
        // JsonSyntaxException.
        return new GsonBuilder().create().fromJson(result, CoinTagInfoResult.class);


    }

    @Override
    protected CoinTagInfoResult onRequestError(int errorCode, String errorMessage) {
        // Returns the failure as a result object, not an exception.
        return new CoinTagInfoResult(errorCode, errorMessage);
    }

    @Override
    public String getUrl() {
        return UrlConstants.URL_GET_COIN_TYPE_HOT;

    }

    @Override
    public IRequest.HttpMethod getHttpMethod() {
        return IRequest.HttpMethod.GET;
    }
}
