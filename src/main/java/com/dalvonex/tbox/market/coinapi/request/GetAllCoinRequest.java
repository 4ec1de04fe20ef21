/*
 * GET request for the full coin list. It supplies the URL and method to BaseTextRequest and
 * converts both outcomes into a CoinTagInfoResult. A response string is parsed with Gson, and an
 * error code with its message is wrapped in a result built from them.
 */
package com.dalvonex.tbox.market.coinapi.request;

import android.content.Context;

import com.dalvonex.tbox.market.coinapi.UrlConstants;
import com.dalvonex.tbox.market.coinapi.entity.CoinTagInfoResult;
import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;
import com.google.gson.GsonBuilder;

public class GetAllCoinRequest extends BaseTextRequest<CoinTagInfoResult> {


    public GetAllCoinRequest(Context context) {
        super(context);
    }

    @Override
    protected CoinTagInfoResult onRequestFinish(String result) {
        // A new Gson is built for each parse. fromJson returns null for null or empty text and
        // throws JsonSyntaxException on malformed JSON.
        return new GsonBuilder().create().fromJson(result, CoinTagInfoResult.class);


    }

    @Override
    protected CoinTagInfoResult onRequestError(int errorCode, String errorMessage) {
        // The failure becomes a result object carrying the code and message instead of an
        // exception.
        return new CoinTagInfoResult(errorCode, errorMessage);
    }

    @Override
    public String getUrl() {
        // Only this URL separates it from GetHotCoinRequest; parsing and method are the same.
        return UrlConstants.URL_GET_COIN_TYPE_ALL;

    }

    @Override
    public IRequest.HttpMethod getHttpMethod() {
        return IRequest.HttpMethod.GET;
    }
}
