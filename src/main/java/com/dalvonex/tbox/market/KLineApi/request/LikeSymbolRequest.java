/*
 * POST to URL_SYMBOL_LIKE; the method, the parsing into Result and the error handling all come
 * from BasePostRequest, so only the URL is set here.
 */
package com.dalvonex.tbox.market.KLineApi.request;

import android.content.Context;

import com.dalvonex.tbox.market.KLineApi.UrlConstants;

public class LikeSymbolRequest extends BasePostRequest {
    public LikeSymbolRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return UrlConstants.URL_SYMBOL_LIKE;
    }
}
