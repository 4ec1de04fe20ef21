/*
 * Runs the candy campaign end to end against the server state. A login makes the app fetch the
 * campaign, and the wallet shows the banner. The banner opens BrowserActivity, and the page's
 * inner link claims the candy through InnerProtocolMgr. The second test calls the refresh command
 * directly on an account already marked as claimed. The tests share server data, so anything
 * removed is put back in a finally block.
 */
package com.dalvonex.tbox.wallet;

import static com.dalvonex.tbox.wallet.WalletTesting.createWallet;
import static com.dalvonex.tbox.wallet.WalletTesting.open;
import static com.dalvonex.tbox.wallet.WalletTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.ui.Screens.waitFor;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvonex.stubserver.MessagingState;
import com.dalvonex.stubserver.ReplacementServer;
import com.dalvonex.stubserver.State;
import com.dalvonex.tbox.api.InnerProtocolMgr;
import com.dalvonex.tbox.web.BrowserActivity;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.messenger.R;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.Screens;

import java.math.BigDecimal;

/**
 * The candy campaign. Its banner on the wallet, shown while the campaign the app asks for at a login is offered,
 * opens its page, whose tb://inner?api=chalkUpCandy link (through the browser's bridge and InnerProtocolMgr) claims
 * the candy once; the refresh command opens the wallet after claiming.
 */
@RunWith(RobolectricTestRunner.class)
public class CandyTest {

    /**
     * Only the first test sets this field. JUnit builds a fresh instance for each test, so it
     * stays null in the second, and close() skips destroying it.
     */
    private ActivityController<LaunchActivity> launcher;

    @Test
    public void theBannerOpensTheCampaignPageWhoseLinkClaimsTheCandy() throws Exception {
        State server = ReplacementServer.start(RuntimeEnvironment.getApplication());
        MessagingState.Account user = server.messaging.addAccount("15551150001", "Candy", "Fan", null, null, null);
        // the campaign is asked for where a signed-in user's app starts: here after a login
        launcher = Screens.launch();
        Screens.logIn(launcher.get(), server.messaging, user);
        WalletActivity wallet = WalletTesting.openWallet();
        createWallet("candy-pin");
        View banner = wallet.findViewById(R.id.redPktFission);
        // The banner appears only after the campaign answer arrives, so the test polls instead of
        // asserting right away.
        waitFor("the banner", () -> banner.getVisibility() == View.VISIBLE);
        assertEquals("Invite friends, get candy", text(banner, R.id.redPktFissionTitle));

        banner.performClick();
        BrowserActivity page = open(BrowserActivity.class, shadowOf(wallet).getNextStartedActivity());
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // The page loaded is the campaign address the server offers.
        assertEquals("http://redpacket.example/candy", shadowOf(web).getLastLoadedUrl());

        // the page's link
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A return of true means the client handles the link itself instead of loading it. The
        // claim then runs in the background, hence the wait.
        assertTrue(client.shouldOverrideUrlLoading(web, "tb://inner?api=chalkUpCandy"));
        waitFor("the claim", () -> server.account("15551150001").candyClaimed);
        // One claim credits 1 EOS and records the user's id as the account's telegramId.
        assertEquals(new BigDecimal("1"), server.account("15551150001").balance("EOS"));
        assertEquals(String.valueOf(user.id), server.account("15551150001").telegramId);

        // the server no longer offers the campaign: the next login takes the banner away
        JsonElement candy = server.data.remove("candy");
        try {
            Screens.logIn(launcher.get(), server.messaging, user);
            WalletActivity again = WalletTesting.openWallet();
            waitFor("no banner", () -> again.findViewById(R.id.redPktFission).getVisibility() == View.GONE);
        } finally {
            server.data.add("candy", candy);
        }
    }

    /** The refresh command claims (a second claim credits nothing) and then opens the wallet. */
    @Test
    public void theRefreshCommandClaimsAgainForNothingAndOpensTheWallet() throws Exception {
        // The account starts as already claimed, with 1 EOS credited. A second credit would show
        // as a balance above 1.
        State server = Screens.signIn("8613811150002", 1502);
        server.account("8613811150002").candyClaimed = true;
        server.account("8613811150002").credit("EOS", new BigDecimal("1"), "Candy");
        InnerProtocolMgr.getInstance().refreshCandyAndViewWalletApi(RuntimeEnvironment.getApplication());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The command's intent carries CHALK_UP_CANDY set to true when it opens the wallet.
        assertTrue(intent.getBooleanExtra(WalletActivity.CHALK_UP_CANDY, false));
        open(WalletActivity.class, intent);
        waitFor("the wallet password dialog", () -> ShadowDialog.getLatestDialog() != null);
        createWallet("candy-pin");
        waitFor("the coins", () -> WalletManager.get().getCoinDataByName("EOS") != null
                && WalletManager.get().getCoinDataByName("EOS").getBalance_on_server() == 1f);
        // The balance is still 1, so the repeated claim credited nothing.
        assertEquals(new BigDecimal("1"), server.account("8613811150002").balance("EOS"));
    }

    @After
    public void close() throws Exception {
        // Shuts every wallet screen a test opened. The launcher exists only in the first test.
        WalletTesting.closeAll();
        if (launcher != null) {
            launcher.destroy();
        }
    }
}
