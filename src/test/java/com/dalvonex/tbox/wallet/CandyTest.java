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

import com.dalvonex.stubserver.State;
import com.dalvonex.tbox.api.InnerProtocolMgr;
import com.dalvonex.tbox.redpacket.api.RedPacketAPIManager;
import com.dalvonex.tbox.web.BrowserActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.messenger.R;
import org.telegram.ui.Screens;

import java.math.BigDecimal;

/**
 * J31: the candy campaign. Its banner on the wallet opens its page, whose tb://inner?api=chalkUpCandy link (through
 * the browser's bridge and InnerProtocolMgr) claims the candy once; the refresh command opens the wallet after
 * claiming.
 */
@RunWith(RobolectricTestRunner.class)
public class CandyTest {

    @Test
    public void theBannerOpensTheCampaignPageWhoseLinkClaimsTheCandy() throws Exception {
        State server = Screens.signIn("8613811150001", 1501);
        WalletActivity wallet = WalletTesting.openWallet();
        createWallet("candy-pin");
        View banner = wallet.findViewById(R.id.redPktFission);

        // the campaign is asked for where the app starts (its caller is not in the tree yet)
        RedPacketAPIManager.get().getSignRedPktFissionEntr();
        waitFor("the banner", () -> banner.getVisibility() == View.VISIBLE);
        assertEquals("Invite friends, get candy", text(banner, R.id.redPktFissionTitle));

        banner.performClick();
        BrowserActivity page = open(BrowserActivity.class, shadowOf(wallet).getNextStartedActivity());
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://redpacket.example/candy", shadowOf(web).getLastLoadedUrl());

        // the page's link
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "tb://inner?api=chalkUpCandy"));
        waitFor("the claim", () -> server.account("8613811150001").candyClaimed);
        assertEquals(new BigDecimal("1"), server.account("8613811150001").balance("EOS"));
        assertEquals("1501", server.account("8613811150001").telegramId);
    }

    /** The refresh command claims (a second claim credits nothing) and then opens the wallet. */
    @Test
    public void theRefreshCommandClaimsAgainForNothingAndOpensTheWallet() throws Exception {
        State server = Screens.signIn("8613811150002", 1502);
        server.account("8613811150002").candyClaimed = true;
        server.account("8613811150002").credit("EOS", new BigDecimal("1"), "Candy");
        InnerProtocolMgr.getInstance().refreshCandyAndViewWalletApi(RuntimeEnvironment.getApplication());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra(WalletActivity.CHALK_UP_CANDY, false));
        open(WalletActivity.class, intent);
        waitFor("the wallet password dialog", () -> ShadowDialog.getLatestDialog() != null);
        createWallet("candy-pin");
        waitFor("the coins", () -> WalletManager.get().getCoinDataByName("EOS") != null
                && WalletManager.get().getCoinDataByName("EOS").getBalance_on_server() == 1f);
        assertEquals(new BigDecimal("1"), server.account("8613811150002").balance("EOS"));
    }

    @After
    public void close() throws Exception {
        WalletTesting.closeAll();
    }
}
