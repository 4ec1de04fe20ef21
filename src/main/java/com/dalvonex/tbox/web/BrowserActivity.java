/*
 * Runs a screen holding a plain WebView whose scripts are on only when the starter asked, off by
 * default. openUrl packs the URL and the script flag into the intent. onCreate reads them back,
 * attaches a BridgeWebViewClient and a chrome client that copies the page title into the screen
 * title, then loads the URL.
 */
package com.dalvonex.tbox.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dalvonex.tbox.BaseActivity;

/**
 * Shows the web page given in the extra "url"; links open in the same view (tb://inner links go to
 * InnerProtocolMgr), the page's title becomes the screen's title and back goes back in the page's
 * history first.
 */
public class BrowserActivity extends BaseActivity {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_JAVASCRIPT = "javascript";

    private WebView mWebView;

    public static void openUrl(Context context, String url) {
        openUrl(context, url, false);
    }

    /**
     * @param javaScript whether the page runs its scripts (the wallet's campaign pages need them)
     */
    public static void openUrl(Context context, String url, boolean javaScript) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_JAVASCRIPT, javaScript);
        // Starting an activity from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        setContentView(mWebView);
        mWebView.getSettings().setJavaScriptEnabled(getIntent().getBooleanExtra(EXTRA_JAVASCRIPT, false));
        mWebView.setWebViewClient(new BridgeWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitle(title);
            }
        });
        String url = getIntent().getStringExtra(EXTRA_URL);
        // Without a URL extra the screen stays blank.
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history; the activity finishes only when no earlier page is
        // left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the activity goes away; the view must not be used after
        // this.
        mWebView.destroy();
        super.onDestroy();
    }
}
