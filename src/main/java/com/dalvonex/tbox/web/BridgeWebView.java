/*
 * Gives every instance the same setup from both constructors: scripts and DOM storage enabled,
 * plus a fresh BridgeWebViewClient and BridgeWebChromeClient. A caller that sets its own clients
 * afterwards replaces these.
 */
package com.dalvonex.tbox.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view of the in-app pages: scripts and DOM storage on, and links that call the app
 * (tb://inner) handed to it by BridgeWebViewClient, which it starts with.
 */
public class BridgeWebView extends WebView {

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new BridgeWebViewClient());
        setWebChromeClient(new BridgeWebChromeClient());
    }
}
