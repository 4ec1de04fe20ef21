package com.dalvonex.tbox.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.ui.Screens.find;
import static org.telegram.ui.Screens.launch;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvonex.tbox.wallet.WalletActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.telegram.ui.LaunchActivity;

/**
 * The in-app browser: a pushed web page opens in BrowserActivity, whose page calls the app through
 * tb://inner links (InnerProtocolMgr.parseUri); other links load in the page.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    @Test
    public void aTbInnerLinkOfTheBrowsersPageOpensTheWallet() {
        ActivityController<LaunchActivity> launcher = launch();
        launcher.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tbox://upush_url"))
                .putExtra("urlDetail", "http://chat-app.example/candy"));
        Intent page = shadowOf(launcher.get()).getNextStartedActivity();
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, page).setup().get();
        WebView webView = find(browser.getWindow().getDecorView(), WebView.class).get(0);
        assertEquals("http://chat-app.example/candy", shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // viewWallet is handled by starting WalletActivity, which the next line reads from the
        // browser's started intents.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tb://inner?api=viewWallet"));
        Intent wallet = shadowOf(browser).getNextStartedActivity();
        assertEquals(WalletActivity.class.getName(), wallet.getComponent().getClassName());

        // an unknown call stays in the page and opens nothing; a web link loads in the page
        assertTrue(client.shouldOverrideUrlLoading(webView, "tb://inner?api=unknown"));
        // The result above is still true: the unknown call is swallowed rather than loaded as a
        // page.
        assertEquals(null, shadowOf(browser).getNextStartedActivity());
        // a share call whose data is not JSON shares nothing
        assertTrue(client.shouldOverrideUrlLoading(webView, "tb://inner?api=share&data=not-json"));
        assertEquals(null, shadowOf(browser).getNextStartedActivity());
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://chat-app.example/more"));
    }
}
