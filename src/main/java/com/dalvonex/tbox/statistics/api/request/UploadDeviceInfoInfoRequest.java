/*
 * Describes a POST to the device register endpoint. A response body becomes a Result through
 * APIResult, and an HTTP failure becomes a Result carrying the code and message. The caller adds
 * parameters with addParams before calling request().
 */
package com.dalvonex.tbox.statistics.api.request;

import android.content.Context;

import com.dalvonex.base.ApiHostManager;
import com.dalvonex.tbox.redpacket.api.entity.Result;
import com.dalvonex.wallet.api.entity.APIResult;
import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;

public class UploadDeviceInfoInfoRequest extends BaseTextRequest<Result> {

    private static final String TAG = "UploadDeviceInfoInfoRequest";
    /**
     * Built once when the class loads, so the host that ApiHostManager reports at that moment is
     * used for every later request.
     */
    private static final String HOST = "https://" + ApiHostManager.getInstance().getHost() + "/telebox/api/1.0/";
    // device info
    private static final String UPLOAD_DEVICES_INFO_URL = HOST + "user/device/register";

    public UploadDeviceInfoInfoRequest(Context responseContext) {
        super(responseContext);
    }

    @Override
    public String getUrl() {
        return UPLOAD_DEVICES_INFO_URL;
    }

    @Override
    public IRequest.HttpMethod getHttpMethod() {
        return IRequest.HttpMethod.POST;
    }

    @Override
    protected Result onRequestFinish(String result) {
        return APIResult.Companion.parseResult(result, Result.class);
    }

    @Override
    protected Result onRequestError(int code, String message) {
        return new Result(code, message);
    }
}
