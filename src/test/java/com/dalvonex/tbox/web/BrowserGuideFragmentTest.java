/*
 * Signs a user in, stores phase zero for them and launches the main activity. Each test opens the
 * guide from the chat list's "More" menu, which pushes BrowserGuideFragment onto the activity's
 * fragment stack. Page events are fed by calling the web view's chrome and view clients directly.
 * Results are read from the action bar, the kept phase, the stub server's recorded phases and the
 * activity's started intents. The phase decides which step URL the entry opens, so tests that
 * finish a page wait for the new phase before going on; this keeps the server's answer from
 * reaching a later test.
 */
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

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ListAdapter;

import com.dalvonex.stubserver.State;
import com.dalvonex.tbox.guide.UserPhaseData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.DialogsActivity;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.Screens;

import java.util.ArrayList;
import java.util.List;

/**
 * The guide browser: BrowserGuideFragment, opened by the chat list's novice-guide entry at the
 * user's step, reports the guide phase of the page it finished, shares the page through the share board, and hands
 * tb://inner links to InnerProtocolMgr. Robolectric's web view loads nothing: the page events are played on its
 * clients.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserGuideFragmentTest {

    private static final String PHONE = "8613800000012";
    /**
     * The stub server's state, through which the phases the app reported are read.
     */
    private State server;
    private ActivityController<LaunchActivity> controller;
    private LaunchActivity activity;
    /**
     * The guide fragment and its web view, set by openGuide; both are replaced when the guide is
     * opened again.
     */
    private BaseFragment guide;
    private BridgeWebView webView;

    @Before
    public void signIn() throws Exception {
        server = Screens.signIn(PHONE, 12);
        // a new user's phase, as the first-run guide keeps it
        UserPhaseData.savePhase(PHONE, UserPhaseData.PHASE_ZERO);
        controller = launch();
        activity = controller.get();
    }

    @After
    public void close() {
        controller.destroy();
    }

    /** The labels of the chat list's menu ("More"), opened. */
    private List<String> menu() {
        ((View) Screens.shown(activity, activity.getString(R.string.More)).getParent()).performClick();
        // The label's parent, clicked above, is the clickable menu button. The menu then shown is
        // the latest dialog, and its list adapter yields the labels in menu order.
        ListAdapter items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            labels.add(String.valueOf(items.getItem(i)));
        }
        return labels;
    }

    /** The chat list's novice-guide entry, tapped: the guide browser. */
    private void openGuide() {
        // The entry's position is looked up by its label, since the menu's contents change with
        // the phase.
        int entry = menu().indexOf(activity.getString(R.string.novice_guide));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(entry);
        // Idling runs the posted fragment push, so the guide is on top of the stack when it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        guide = stack(activity).getLastFragment();
        assertTrue(guide instanceof BrowserGuideFragment);
        // The first BridgeWebView in the window is taken as the guide's page.
        webView = find(activity.getWindow().getDecorView(), BridgeWebView.class).get(0);
    }

    @Test
    public void aNewUsersChatListLeadsThroughTheGuideStepsWhosePagesReportThePhase() throws Exception {
        openGuide();
        ShadowWebView page = shadowOf(webView);
        // Phase zero leads to step 1, which is loaded as soon as the guide opens.
        assertEquals(BrowserGuideFragment.NOVICE_GUIDANCE_URL_STEP_1, page.getLastLoadedUrl());
        page.getWebChromeClient().onReceivedTitle(webView, "Novice guide");
        assertEquals("Novice guide", guide.getActionBar().getTitleTextView().getText().toString());

        // Finishing the step-1 sub-page moves the phase to one, both in the local store and,
        // through the fragment's report, on the stub server.
        page.getWebViewClient().onPageFinished(webView, BrowserGuideFragment.NOVICE_GUIDANCE_URL_STEP_1_2);
        waitFor("the kept phase", () -> UserPhaseData.getPhase(PHONE) == UserPhaseData.PHASE_ONE);
        assertEquals(Integer.valueOf(1), server.phases.get(PHONE));

        // at phase 1 the entry leads to step 2, whose finished page ends the guide: the entry is gone
        activity.onBackPressed();
        openGuide();
        // After reopening, webView holds the new fragment's page, whose first URL is step 2.
        assertEquals(BrowserGuideFragment.NOVICE_GUIDANCE_URL_STEP_2, shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, BrowserGuideFragment.NOVICE_GUIDANCE_URL_STEP_2_1);
        waitFor("the kept phase", () -> UserPhaseData.getPhase(PHONE) == UserPhaseData.PHASE_TWO);
        activity.onBackPressed();
        // Back from the guide returns to the chat list, whose menu no longer offers the entry once
        // the phase is two.
        assertTrue(stack(activity).getLastFragment() instanceof DialogsActivity);
        assertFalse(menu().contains(activity.getString(R.string.novice_guide)));
    }

    @Test
    public void theShareButtonSharesThePageThroughTheBoard() throws Exception {
        openGuide();
        // The share button is the first child of the action bar's menu.
        View share = guide.getActionBar().createMenu().getChildAt(0);
        // nothing to share before the page has finished: the latest dialog stays the closed menu
        share.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Novice guide");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, BrowserGuideFragment.NOVICE_GUIDANCE_URL_STEP_1);
        // the page's phase report is answered before the test goes on, not left for a later test's callbacks
        waitFor("the kept phase", () -> UserPhaseData.getPhase(PHONE) == UserPhaseData.PHASE_ONE);
        share.performClick();
        Dialog board = ShadowDialog.getLatestDialog();
        // Once the page has finished, the share board is shown.
        assertTrue(board.isShowing());
        board.findViewById(R.id.share_wechat).performClick();
        // Picking a target closes the board before the share starts.
        assertFalse(board.isShowing());

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // The message text must hold both the page title and the finished page's URL; the text
        // also serves as the failure message.
        assertTrue(text, text.contains("Novice guide") && text.contains(BrowserGuideFragment.NOVICE_GUIDANCE_URL_STEP_1));

        // the cancel button only closes the board
        share.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_cancel).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tbInnerLinksOfThePageReachTheApp() {
        openGuide();
        // Uri.encode percent-encodes the JSON so its quotes, braces and spaces survive as one
        // query value.
        String data = Uri.encode("{\"title\":\"TBox\",\"text\":\"Join me \",\"url\":\"http://chat-app.example/\"}");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "tb://inner?api=share&data=" + data));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("TBox\nJoin me http://chat-app.example/", sent.getStringExtra(Intent.EXTRA_TEXT));

        // tbox:// links go to the system, web links load in the page
        assertTrue(client.shouldOverrideUrlLoading(webView, "tbox://upush_dialogs"));
        // The tbox link is started from the application context, so its intent is read from the
        // application's shadow rather than the activity's.
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("tbox://upush_dialogs"), link.getData());
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://guide.example/xiaobai/#400"));
    }
}
