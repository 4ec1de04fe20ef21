/*
 * Describes a GET that reports one analytics event tag, with the device's unique id and optionally
 * a phone number, all as query parameters. The whole payload lives in the URL that getUrl
 * assembles. The response body is only logged, and success or failure is reduced to a bare
 * StResult status.
 */
package com.dalvonex.tbox.statistics.api.request;

import android.content.Context;
import android.util.Log;

import com.dalvonex.tbox.statistics.api.StatisticsTagAPIManager;
import com.dalvonex.tbox.statistics.api.entity.StResult;
import com.dalvonex.tbox.util.CommonUtils;
import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;

public class UploadUserHandlerInfoRequest extends BaseTextRequest<StResult> {

    private static final String TAG = "UploadUserHandRequest";

    // rc test host
    private static final String UPLOAD_USER_HANDER_URL_RC = "http://test.stats.example:82/market-new/set?type=%s&unique=%d&unique_val=%s";
    // production host
    private static final String UPLOAD_USER_HANDER_URL = "http://api.stats.example/market-new/set?type=%s&unique=%d&unique_val=%s";
    /**
     * The production endpoint plus a phone_num parameter. getUrl picks it whenever a phone number
     * was given.
     */
    private static final String UPLOAD_USER_HANDER_PHONE_URL = "http://api.stats.example/market-new/set?type=%s&unique=%d&unique_val=%s&phone_num=%s";


    private String type;
    private String phoneNum;
    private Context context;

    public UploadUserHandlerInfoRequest(Context responseContext, String type) {
        super(responseContext);
        this.type = type;
        this.context = responseContext;
    }

    public UploadUserHandlerInfoRequest(Context responseContext, String type, String phoneNum) {
        super(responseContext);
        this.type = type;
        this.context = responseContext;
        this.phoneNum = phoneNum;
    }

    @Override
    public String getUrl() {
        String url = null;
        // A non-null phoneNum, set only by the three-argument constructor, selects the phone URL.
        // unique is always 1. For example, type android_tbox_launch_guanwang with unique id abc
        // gives a short URL ending in ?type=android_tbox_launch_guanwang&unique=1&unique_val=abc.
        if (phoneNum != null) {
            url = String.format(UPLOAD_USER_HANDER_PHONE_URL, type, 1, CommonUtils.getUniqueId(context), phoneNum);
        } else {
            url = String.format(UPLOAD_USER_HANDER_URL, type, 1, CommonUtils.getUniqueId(context));
        }
        Log.d(TAG, "statistics-- url:" + url);
        return url;
    }

    @Override
    public IRequest.HttpMethod getHttpMethod() {
        return IRequest.HttpMethod.GET;
    }

    @Override
    protected StResult onRequestFinish(String result) {
        Log.d(TAG, "statistics-- result=" + result + " type = " + type);
        // The body is not parsed: every finished request yields status 1, and every error yields
        // status 0.
        return new StResult(1, "", null);
    }

    @Override
    protected StResult onRequestError(int code, String message) {
        Log.i(TAG, "statistics-- error message=" + message + " type = " + type);
        return new StResult(0, "", null);
    }
}
