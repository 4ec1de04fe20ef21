/*
 * Both overloads of shouldOverrideUrlLoading, the string one used by older platforms and the
 * request one from Lollipop on, reduce to callsApp. It asks InnerProtocolMgr whether the URL is an
 * app link and, if so, hands it on with the view's context.
 */
package com.dalvonex.tbox.web;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvonex.tbox.api.InnerProtocolMgr;

/**
 * Pages call the app through tb://inner?api=... links: such a link goes to
 * InnerProtocolMgr.parseUri and the page stays; any other link loads in the view.
 */
public class BridgeWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return callsApp(view, url);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return callsApp(view, request.getUrl().toString());
    }

    private static boolean callsApp(WebView view, String url) {
        InnerProtocolMgr inner = InnerProtocolMgr.getInstance();
        if (!inner.isInnerProtocol(url)) {
            // False lets the WebView load the URL itself.
            return false;
        }
        inner.parseUri(view.getContext(), url);
        // True stops the view from loading the app link, whatever parseUri did with it.
        return true;
    }
}
