package com.dalvonex.tbox.wallet;

import static com.dalvonex.tbox.wallet.WalletTesting.await;
import static com.dalvonex.tbox.wallet.WalletTesting.createWallet;
import static com.dalvonex.tbox.wallet.WalletTesting.open;
import static com.dalvonex.tbox.wallet.WalletTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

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

import java.math.BigDecimal;

/**
 * J31: the candy campaign. Its page's tb://inner?api=chalkUpCandy link claims the candy once; the campaign's banner
 * on the wallet opens its page; the refresh command opens the wallet after claiming.
 */
@RunWith(RobolectricTestRunner.class)
public class CandyTest {

    @Test
    public void theInnerLinkClaimsTheCandyOnce() throws Exception {
        State server = WalletTesting.signIn("8613811150001", 1501);
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(InnerProtocolMgr.getInstance().isInnerProtocol("tb://inner?api=chalkUpCandy"));
        assertTrue(InnerProtocolMgr.getInstance().parseUri(app, "tb://inner?api=chalkUpCandy"));
        await("the claim", () -> server.account("8613811150001").candyClaimed);
        assertEquals(new BigDecimal("1"), server.account("8613811150001").balance("EOS"));
        assertEquals("1501", server.account("8613811150001").telegramId);

        // the refresh command claims again (nothing more is credited) and then opens the wallet
        InnerProtocolMgr.getInstance().refreshCandyAndViewWalletApi(app);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra(WalletActivity.CHALK_UP_CANDY, false));
        open(WalletActivity.class, intent);
        await("the wallet password dialog", () -> ShadowDialog.getLatestDialog() != null);
        createWallet("candy-pin");
        await("the coins", () -> WalletManager.get().getCoinDataByName("EOS") != null
                && WalletManager.get().getCoinDataByName("EOS").getBalance_on_server() == 1f);
        assertEquals(new BigDecimal("1"), server.account("8613811150001").balance("EOS"));
    }

    @Test
    public void theCampaignBannerOpensItsPage() throws Exception {
        WalletTesting.signIn("8613811150002", 1502);
        WalletActivity wallet = WalletTesting.openWallet();
        createWallet("candy-pin");
        View banner = wallet.findViewById(R.id.redPktFission);

        // the campaign is asked for where the app starts (its caller is not in the tree yet)
        RedPacketAPIManager.get().getSignRedPktFissionEntr();
        await("the banner", () -> banner.getVisibility() == View.VISIBLE);
        assertEquals("Invite friends, get candy", text(banner, R.id.redPktFissionTitle));

        banner.performClick();
        Intent page = shadowOf(wallet).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://redpacket.example/candy", page.getStringExtra(BrowserActivity.EXTRA_URL));
    }

    @After
    public void close() throws Exception {
        WalletTesting.closeAll();
    }
}
