package com.dalvonex.tbox.web;

import android.webkit.WebChromeClient;

/**
 * The chrome client of BridgeWebView; the screens override its progress and title callbacks.
 */
public class BridgeWebChromeClient extends WebChromeClient {
}
