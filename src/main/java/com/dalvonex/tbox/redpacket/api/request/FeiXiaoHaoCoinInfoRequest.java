/*
 * Defines a POST call to a fixed external address that yields a FeiXiaoHaoCoinInfoResult. A
 * response body goes to APIResult's parseResult with that class, and an error becomes the same
 * type carrying the status code and message.
 */
package com.dalvonex.tbox.redpacket.api.request;

import android.content.Context;

import com.dalvonex.tbox.redpacket.api.entity.FeiXiaoHaoCoinInfoResult;
import com.dalvonex.wallet.api.entity.APIResult;
import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;

public class FeiXiaoHaoCoinInfoRequest extends BaseTextRequest<FeiXiaoHaoCoinInfoResult> {

    public FeiXiaoHaoCoinInfoRequest(Context context) {
        super(context);
    }

    /**
     * The full address is written out here rather than taken from UrlConstants, as most requests
     * in this package do, so moving the endpoint means editing this class.
     */
    @Override
    public String getUrl() {
        return "https://app.fxh.io/api/coin/coininfo";
    }

    @Override
    public IRequest.HttpMethod getHttpMethod() {
        return IRequest.HttpMethod.POST;
    }

    @Override
    protected FeiXiaoHaoCoinInfoResult onRequestFinish(String response) {
        return APIResult.Companion.parseResult(response, FeiXiaoHaoCoinInfoResult.class);
    }

    @Override
    protected FeiXiaoHaoCoinInfoResult onRequestError(int statusCode, String message) {
        return new FeiXiaoHaoCoinInfoResult(statusCode, message);
    }

}
