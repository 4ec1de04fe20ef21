/*
 * Tests SmallMoneyActivity, reached from the wallet's small-change link, against balances credited
 * on the server state. Each test signs in its own account, creates the wallet, and waits for the
 * load it depends on before clicking through. Changes to shared server state, such as extra coins
 * or outages, are undone in finally blocks so other tests see the usual server.
 */
package com.dalvonex.tbox.wallet;

import static com.dalvonex.tbox.wallet.WalletTesting.createWallet;
import static com.dalvonex.tbox.wallet.WalletTesting.open;
import static com.dalvonex.tbox.wallet.WalletTesting.row;
import static com.dalvonex.tbox.wallet.WalletTesting.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.ui.Screens.waitFor;

import android.view.View;

import com.dalvonex.stubserver.State;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.R;
import org.telegram.messenger.support.widget.RecyclerView;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Screens;

import java.math.BigDecimal;

/** The wallet's small-change screen lists the coins the server holds for the user; a tap opens the coin. */
@RunWith(RobolectricTestRunner.class)
public class SmallMoneyActivityTest {

    @Test
    public void listsTheServerBalancesAndOpensACoin() throws Exception {
        State server = Screens.signIn("8613811140001", 1401);
        server.account("8613811140001").credit("USDT", new BigDecimal("12.5"), "Deposit");
        server.account("8613811140001").credit("BTC", new BigDecimal("0.01"), "Deposit");
        WalletActivity wallet = WalletTesting.openWallet();
        createWallet("small-pin");
        // Waiting for the full coin list means every credited coin has loaded coin data when the
        // screen opens.
        waitFor("the coins", () -> WalletManager.get().hasLoadAllCoins());

        wallet.findViewById(R.id.tvSmallMoney).performClick();
        SmallMoneyActivity small = open(SmallMoneyActivity.class, shadowOf(wallet).getNextStartedActivity());
        RecyclerListView list = small.findViewById(R.id.recycler_view);
        waitFor("the balances", () -> list.getAdapter() != null);
        // Two credited coins give two rows. Row 0 is BTC even though USDT was credited first, so
        // the order is not the credit order.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("BTC", text(row(list, 0), R.id.tv_coin_name));
        assertEquals("12.5", text(row(list, 1), R.id.tv_balance_num));
        // 12.5 USDT at the service's USDT price of 7 yuan gives 12.5 × 7 = 87.5, shown after the
        // ≈￥ prefix.
        assertEquals("≈￥ 87.5", text(row(list, 1), R.id.tv_balance_cny));

        row(list, 1).performClick();
        // Tapping a row opens that coin's detail screen, titled with the coin's name.
        WalletCoinDetailActivity detail = open(WalletCoinDetailActivity.class, shadowOf(small).getNextStartedActivity());
        assertEquals("USDT", detail.getTitle().toString());
    }

    /** A coin the server listed after the app loaded its coins: a reused row shows its balance, not the last coin's. */
    @Test
    public void aCoinWithoutDataShowsItsOwnBalanceInAReusedRow() throws Exception {
        State server = Screens.signIn("8613811140003", 1403);
        server.account("8613811140003").credit("BTC", new BigDecimal("0.01"), "Deposit");
        server.account("8613811140003").credit("USDT", new BigDecimal("12.5"), "Deposit");
        WalletActivity wallet = WalletTesting.openWallet();
        createWallet("small-pin");
        waitFor("the coins", () -> WalletManager.get().hasLoadAllCoins());
        // DOGE joins the server's coins only after WalletManager has finished loading. The app
        // therefore holds no coin data for it, while the server still reports its balance.
        JsonObject newCoin = JsonParser.parseString("{\"id\": 9, \"name\": \"DOGE\", \"erc20\": \"\", \"cnyPrice\": 1}").getAsJsonObject();
        server.walletCoins.add(newCoin);
        server.account("8613811140003").credit("DOGE", new BigDecimal("3"), "Deposit");
        try {
            wallet.findViewById(R.id.tvSmallMoney).performClick();
            SmallMoneyActivity small = open(SmallMoneyActivity.class, shadowOf(wallet).getNextStartedActivity());
            RecyclerListView list = small.findViewById(R.id.recycler_view);
            waitFor("the balances", () -> list.getAdapter() != null);
            assertEquals("BTC", text(row(list, 0), R.id.tv_coin_name));
            // BTC's row reused for the last one, as a scroll reuses a row that left the screen
            RecyclerView.ViewHolder reused = list.findViewHolderForAdapterPosition(0);
            ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(reused, 2);
            View doge = reused.itemView;
            assertEquals("DOGE", text(doge, R.id.tv_coin_name));
            // A credit of 3 is shown as "3.0". The yuan line is empty because no price is known
            // for DOGE, rather than keeping BTC's figure.
            assertEquals("3.0", text(doge, R.id.tv_balance_num));
            assertEquals("", text(doge, R.id.tv_balance_cny));
        } finally {
            // Removing the coin restores the shared coin list for other tests.
            server.walletCoins.remove(newCoin);
        }
    }

    @Test
    public void aFailedBalanceCallIsShownToTheUser() throws Exception {
        State server = Screens.signIn("8613811140002", 1402);
        // An outage on getUserAllAsset makes the balance call fail. The screen must report the
        // failure as a toast.
        server.outages.add("getUserAllAsset");
        try {
            WalletActivity wallet = WalletTesting.openWallet();
            createWallet("small-pin");
            wallet.findViewById(R.id.tvSmallMoney).performClick();
            SmallMoneyActivity small = open(SmallMoneyActivity.class, shadowOf(wallet).getNextStartedActivity());
            waitFor("the failure", () -> String.valueOf(WalletTesting.lastToast()).contains("service unavailable"));
            // No adapter is set on failure, so the list stays empty.
            assertEquals(null, ((RecyclerListView) small.findViewById(R.id.recycler_view)).getAdapter());
        } finally {
            server.outages.remove("getUserAllAsset");
        }
    }

    @After
    public void close() throws Exception {
        WalletTesting.closeAll();
    }
}
