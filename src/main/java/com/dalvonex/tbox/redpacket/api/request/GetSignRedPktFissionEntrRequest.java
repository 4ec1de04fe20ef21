/*
 * Builds a per-user GET call that yields a RedPktFissionResult. Unlike the fixed-address requests,
 * getUrl looks up the current client user through MessagesController and UserConfig and fills a
 * UrlConstants template from that user's fields; parsing and error wrapping follow the same
 * pattern as the others.
 */
package com.dalvonex.tbox.redpacket.api.request;

import android.content.Context;
import android.util.Log;

import com.dalvonex.tbox.redpacket.api.UrlConstants;
import com.dalvonex.tbox.redpacket.api.entity.RedPktFissionResult;
import com.dalvonex.wallet.api.entity.APIResult;
import com.dalvonex.wallet.network.BaseTextRequest;
import com.dalvonex.wallet.network.IRequest;

import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;

public class GetSignRedPktFissionEntrRequest extends BaseTextRequest<RedPktFissionResult> {
    public GetSignRedPktFissionEntrRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        // Stays empty when no user is found for the client id, so in that case the request is
        // given an empty URL.
        String url = "";
        TLRPC.User user = MessagesController.getInstance().getUser(UserConfig.getClientUserId());
        if (user != null) {
            // Format arguments go in order, phone first and id second, so the template's
            // specifiers must expect them in that order.
            url = String.format(UrlConstants.URL_GET_RED_PKT_ENTRA, user.phone, user.id);
            // Logs the finished URL, phone included, under the tag red each time getUrl runs.
            Log.d("red", String.format("Red_fission--GetSignRedPktFissionEntrRequest getUrl() = %s", url));
        }

        return url;
    }

    @Override
    public IRequest.HttpMethod getHttpMethod() {
        return IRequest.HttpMethod.GET;
    }

    @Override
    protected RedPktFissionResult onRequestFinish(String response) {
        return APIResult.Companion.parseResult(response, RedPktFissionResult.class);
    }

    @Override
    protected RedPktFissionResult onRequestError(int statusCode, String message) {
        return new RedPktFissionResult(statusCode, message);
    }
}
