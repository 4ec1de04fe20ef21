/*
 * Fetches the proxy server list with a GET request. onRequestFinish parses the response text into
 * ProxyInfoListResult, while onRequestError returns a ProxyInfoListResult holding the error code
 * and message, whose data list stays null, so a caller must check the code before reading the
 * servers.
 */
package com.dalvonex.tbox.guide.api.request;

import android.content.Context;

import com.dalvonex.tbox.guide.api.entity.ProxyInfoListResult;
import com.dalvonex.tbox.guide.api.UrlConstants;
import com.dalvonex.wallet.api.entity.APIResult;
import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;

/**
 * The proxy servers (the proxy list host, no params).
 */
public class GetProxyInfoListRequest extends BaseTextRequest<ProxyInfoListResult> {
    public GetProxyInfoListRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return UrlConstants.URL_GET_PROXY_IP;
    }

    @Override
    public IRequest.HttpMethod getHttpMethod() {
        return IRequest.HttpMethod.GET;
    }

    @Override
    protected ProxyInfoListResult onRequestFinish(String txt) {
        return APIResult.Companion.parseResult(txt, ProxyInfoListResult.class);
    }

    @Override
    protected ProxyInfoListResult onRequestError(int errorCode, String msg) {
        return new ProxyInfoListResult(errorCode, msg);
    }
}
