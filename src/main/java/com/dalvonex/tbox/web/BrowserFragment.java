/*
 * Builds everything in createView: an action bar with a back button and title, a full-size WebView
 * with scripts on only if the arguments ask, and a 2dp horizontal progress bar over its top edge.
 * Link handling is inline rather than BridgeWebViewClient: app links go to InnerProtocolMgr,
 * tbox-scheme links start an ACTION_VIEW intent, and everything else loads in place. openUrl fills
 * only the URL and script flag, so a fragment opened that way has no title argument and shows the
 * page's own title. Pause, resume and destroy are forwarded to the WebView, which is null before
 * createView and after destroy.
 */
package com.dalvonex.tbox.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dalvonex.tbox.api.InnerProtocolMgr;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;

/**
 * A web page on the fragment stack: the page of "url" under the title "title" (the page's own
 * title when none is given). tb://inner links go to InnerProtocolMgr, tbox:// links to the app;
 * back goes back in the page's history first.
 */
public class BrowserFragment extends BaseFragment {

    public static final String WEB_URL = "url";
    public static final String WEB_TITLE = "title";
    public static final String WEB_JAVASCRIPT = "javascript";

    private WebView mWebView;
    private ProgressBar mProgressBar;

    public BrowserFragment(Bundle args) {
        super(args);
    }

    /**
     * @param javaScript whether the page runs its scripts
     */
    public static void openUrl(BaseFragment baseFragment, String url, boolean javaScript) {
        Bundle args = new Bundle();
        args.putString(WEB_URL, url);
        args.putBoolean(WEB_JAVASCRIPT, javaScript);
        baseFragment.presentFragment(new BrowserFragment(args));
    }

    @Override
    public View createView(final Context context) {
        // A missing title becomes empty, which lets onReceivedTitle fill the action bar instead.
        final String title = getArguments().getString(WEB_TITLE, "");
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(title);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // The fragment closes only when onBackPressed reports no page history left;
                // otherwise the tap just goes back one page.
                if (id == -1 && onBackPressed()) {
                    finishFragment();
                }
            }
        });

        FrameLayout frameLayout = new FrameLayout(context);
        mWebView = new WebView(context);
        mWebView.getSettings().setJavaScriptEnabled(getArguments().getBoolean(WEB_JAVASCRIPT, false));
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (InnerProtocolMgr.getInstance().isInnerProtocol(url)) {
                    // When parseUri returns false, the WebView loads the link itself.
                    return InnerProtocolMgr.getInstance().parseUri(getParentActivity(), url);
                }
                if ("tbox".equals(Uri.parse(url).getScheme())) {
                    getParentActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                return false;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                mProgressBar.setProgress(progress);
                // Hidden at 100 and shown again when a new load reports lower progress.
                mProgressBar.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // title was captured in createView, so a title given in the arguments always wins
                // over the page's.
                if (TextUtils.isEmpty(title)) {
                    actionBar.setTitle(pageTitle);
                }
            }
        });
        frameLayout.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Added after the WebView, so the FrameLayout draws it on top, across the full width and
        // 2dp high.
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        frameLayout.addView(mProgressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(2)));
        fragmentView = frameLayout;
        mWebView.loadUrl(getArguments().getString(WEB_URL, ""));
        return fragmentView;
    }

    @Override
    public boolean onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            // False keeps the fragment open, because the back press was used for the page history.
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover calls before createView and after onFragmentDestroy.
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        if (mWebView != null) {
            mWebView.destroy();
            // Nulled so later back presses and lifecycle calls skip the destroyed view.
            mWebView = null;
        }
    }
}
