/*
 * POST to URL_SYMBOL_UNLIKE, mirroring LikeSymbolRequest: only getUrl differs, and BasePostRequest
 * supplies the method, parsing and error handling.
 */
package com.dalvonex.tbox.market.KLineApi.request;

import android.content.Context;

import com.dalvonex.tbox.market.KLineApi.UrlConstants;

public class UnlikeSymbolRequest extends BasePostRequest {
    public UnlikeSymbolRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return UrlConstants.URL_SYMBOL_UNLIKE;
    }
}
