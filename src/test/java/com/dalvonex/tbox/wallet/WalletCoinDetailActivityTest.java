/*
 * Signs in against the stub server, credits two EOS amounts and one ETH amount, then opens the
 * wallet and creates it with a PIN. It waits until the coin list has its two coins and EOS's
 * server balance reads 3 + 0.25 = 3.25. Tapping the EOS row starts WalletCoinDetailActivity, which
 * the test builds from the recorded intent and checks for the balance, the CNY estimate and the
 * history. WalletTesting.closeAll runs after each test, so pending answers and open screens do not
 * reach later tests.
 */
package com.dalvonex.tbox.wallet;

import static com.dalvonex.tbox.wallet.WalletTesting.createWallet;
import static com.dalvonex.tbox.wallet.WalletTesting.open;
import static com.dalvonex.tbox.wallet.WalletTesting.row;
import static com.dalvonex.tbox.wallet.WalletTesting.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.ui.Screens.waitFor;

import android.support.v7.widget.RecyclerView;

import com.dalvonex.stubserver.State;
import com.dalvonex.tbox.redpacket.api.entity.CoinHistoryResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.R;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Screens;

import java.math.BigDecimal;
import java.util.List;

/**
 * A tap on a coin of the wallet opens the coin's detail with its balance and its history, newest first (the wallet
 * link of a red packet's details leads there too: GrabRedPacketTest).
 */
@RunWith(RobolectricTestRunner.class)
public class WalletCoinDetailActivityTest {

    @Test
    public void aCoinOfTheWalletShowsItsBalanceAndHistory() throws Exception {
        State server = Screens.signIn("8613811120001", 1201);
        server.account("8613811120001").credit("EOS", new BigDecimal("3"), "Deposit");
        server.account("8613811120001").credit("EOS", new BigDecimal("0.25"), "Bonus");
        server.account("8613811120001").credit("ETH", new BigDecimal("1"), "Other coin");
        WalletActivity wallet = WalletTesting.openWallet();
        createWallet("detail-pin");
        RecyclerListView list = wallet.findViewById(R.id.recycler_view);
        // Both conditions matter: the adapter can show the two coins before the server balance has
        // been applied, and the detail screen reads that balance.
        waitFor("the coins", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2
                && WalletManager.get().getCoinDataByName("EOS").getBalance_on_server() == 3.25f);

        // The row at position 1 is the one whose detail is titled EOS, as the next assertion
        // checks.
        row(list, 1).performClick();
        WalletCoinDetailActivity detail = open(WalletCoinDetailActivity.class, shadowOf(wallet).getNextStartedActivity());
        assertEquals("EOS", detail.getTitle().toString());
        // The balance is shown with eight decimals, so 3.25 becomes "3.25000000".
        assertEquals("3.25000000", text(detail.getWindow().getDecorView(), R.id.tv_balance));
        assertEquals("≈￥ 130.00", text(detail.getWindow().getDecorView(), R.id.tv_coin_price_cny));
        RecyclerView history = detail.findViewById(R.id.recycler_view);
        // The history loads after the screen is set up, so its entries are waited for rather than
        // read at once.
        waitFor("the history", () -> ((CoinHistoryAdapter) history.getAdapter()).getData().size() == 2);
        List<CoinHistoryResult.CoinHistory> entries = ((CoinHistoryAdapter) history.getAdapter()).getData();
        // Newest first: the Bonus credit was made after the Deposit, so Bonus sits at index 0 and
        // Deposit at index 1.
        assertEquals("Bonus", entries.get(0).getInfoText());
        assertEquals("+0.25000000", text(row(history, 0), R.id.tvNum));
        assertEquals("Deposit", text(row(history, 1), R.id.tvDesc1));
    }

    @After
    public void close() throws Exception {
        WalletTesting.closeAll();
    }
}
