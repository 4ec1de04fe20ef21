package com.dalvonex.tbox.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.ui.Screens.find;
import static org.telegram.ui.Screens.launch;
import static org.telegram.ui.Screens.stack;
import static org.telegram.ui.Screens.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebViewClient;

import com.dalvonex.stubserver.State;
import com.dalvonex.tbox.guide.UserPhaseData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.Screens;

/**
 * J07, J42 and J41 in the guide browser: BrowserGuideFragment presented on the launcher's stack reports the guide
 * phase of the page it finished, shares the page through the share board, and hands tb://inner links to
 * InnerProtocolMgr. Robolectric's web view loads nothing: the page events are played on its clients.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserGuideFragmentTest {

    private State server;
    private LaunchActivity activity;
    private BaseFragment guide;
    private BridgeWebView webView;

    @Before
    public void signIn() throws Exception {
        server = Screens.signIn("8613800000012", 12);
        activity = launch().get();
    }

    private void open(String url) {
        BrowserGuideFragment.openUrl(stack(activity).getLastFragment(), url);
        guide = stack(activity).getLastFragment();
        assertTrue(guide instanceof BrowserGuideFragment);
        webView = find(activity.getWindow().getDecorView(), BridgeWebView.class).get(0);
    }

    @Test
    public void aFinishedGuidePageReportsItsPhaseWhichIsKeptForTheAccount() throws Exception {
        open(BrowserGuideFragment.NOVICE_GUIDANCE_URL_STEP_1_2);
        ShadowWebView page = shadowOf(webView);
        assertEquals(BrowserGuideFragment.NOVICE_GUIDANCE_URL_STEP_1_2, page.getLastLoadedUrl());
        page.getWebChromeClient().onReceivedTitle(webView, "Novice guide");
        assertEquals("Novice guide", guide.getActionBar().getTitleTextView().getText().toString());

        page.getWebViewClient().onPageFinished(webView, BrowserGuideFragment.NOVICE_GUIDANCE_URL_STEP_1_2);
        waitFor("the kept phase", () -> UserPhaseData.getPhase("8613800000012") == UserPhaseData.PHASE_ONE);
        assertEquals(Integer.valueOf(1), server.phases.get("8613800000012"));
    }

    @Test
    public void theShareButtonSharesThePageThroughTheBoard() {
        open("http://news.example/today");
        View share = guide.getActionBar().createMenu().getChildAt(0);
        // nothing to share before the page has finished
        share.performClick();
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Today's news");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://news.example/today");
        share.performClick();
        Dialog board = ShadowDialog.getLatestDialog();
        assertTrue(board.isShowing());
        board.findViewById(R.id.share_wechat).performClick();
        assertFalse(board.isShowing());

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Today's news") && text.contains("http://news.example/today"));

        // the cancel button only closes the board
        share.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_cancel).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tbInnerLinksOfThePageReachTheApp() {
        open("http://news.example/today");
        String data = Uri.encode("{\"title\":\"TBox\",\"text\":\"Join me \",\"url\":\"http://chat-app.example/\"}");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "tb://inner?api=share&data=" + data));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("TBox\nJoin me http://chat-app.example/", sent.getStringExtra(Intent.EXTRA_TEXT));

        // tbox:// links go to the system, web links load in the page
        assertTrue(client.shouldOverrideUrlLoading(webView, "tbox://upush_dialogs"));
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("tbox://upush_dialogs"), link.getData());
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://guide.example/xiaobai/#400"));
    }
}
