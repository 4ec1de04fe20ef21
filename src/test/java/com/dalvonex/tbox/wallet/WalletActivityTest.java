/*
 * Drives WalletActivity through WalletTesting against a signed-in account on the server state.
 * createWallet enters the first PIN; coin lists, balances and prices then load in the background
 * and are awaited with waitFor. Each test uses its own phone number and user id, so accounts,
 * keystore files and stored PINs don't collide. Outages and WalletManager are shared, so outages
 * are removed in finally blocks and one test first drains the main looper. close() shuts every
 * wallet screen after each test.
 */
package com.dalvonex.tbox.wallet;

import static com.dalvonex.tbox.wallet.WalletTesting.createWallet;
import static com.dalvonex.tbox.wallet.WalletTesting.enterWalletPassword;
import static com.dalvonex.tbox.wallet.WalletTesting.latestAlert;
import static com.dalvonex.tbox.wallet.WalletTesting.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.ui.Screens.waitFor;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.dalvonex.stubserver.State;
import com.dalvonex.tbox.redpacket.api.RedPacketAPIManager;
import com.dalvonex.wallet.CoinData;
import com.dalvonex.wallet.keystore.KeystoreFactory;

import org.ethereum.crypto.ECKey;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.spongycastle.util.encoders.Hex;
import org.telegram.messenger.R;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Screens;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The wallet screen as the app opens it (WalletActivity.launchActivity, the tb://inner
 * viewWallet command): the first PIN creates the key, the list shows the user's coins with both balances and the
 * total, added assets reach the server, the key is exported.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletActivityTest {

    @Test
    public void firstPinCreatesAKeyThatTheRightPinRestoresAndAWrongOneDoesNot() throws Exception {
        State server = Screens.signIn("8613811110001", 1101);
        WalletActivity wallet = WalletTesting.openWallet();
        createWallet("wallet-pin-1");

        // The keystore file is named after the user id passed to signIn, inside a tbox folder on
        // external storage.
        File keystore = new File(Environment.getExternalStorageDirectory(), "tbox/1101.keystore");
        assertTrue(keystore.exists());
        String address = KeystoreFactory.Companion.getInstance().getAddress();
        byte[] key = KeystoreFactory.Companion.getKeyPair().getPrivKeyBytes();
        assertTrue(address.matches("0x[0-9a-f]{40}"));
        // The address must be the one derived from the stored private key, written as 0x followed
        // by 40 lowercase hex digits.
        assertEquals(address, "0x" + Hex.toHexString(ECKey.fromPrivate(key).getAddress()));
        // the key is stored encrypted, not as written
        assertFalse(Hex.toHexString(Files.readAllBytes(keystore.toPath()))
                .contains(Hex.toHexString(key)));
        // The wallet registers the new address with the server, and the test waits for that before
        // closing the screen.
        waitFor("the coins", () -> address.equals(server.account("8613811110001").address));
        wallet.finish();

        // a later start without the stored PIN (as after a wrong one): the restore dialog asks for it
        PreferenceManager.getDefaultSharedPreferences(wallet).edit().remove("1101-pwd").commit();
        KeystoreFactory.Companion.setKeyPair(new ECKey());
        WalletTesting.openWallet();
        enterWalletPassword("wrong-pin");
        AlertDialog retry = latestAlert();
        assertEquals(wallet.getString(R.string.error_wallet_restore), shadowOf(retry).getMessage().toString());
        // A wrong PIN leaves the random key in place and shows the restore error. The positive
        // button then asks for the PIN again.
        assertNotEquals(address, KeystoreFactory.Companion.getInstance().getAddress());
        WalletTesting.clickButton(retry, AlertDialog.BUTTON_POSITIVE);
        enterWalletPassword("wallet-pin-1");
        assertEquals(address, KeystoreFactory.Companion.getInstance().getAddress());
        // The right PIN recovers the same private key bytes, not just the same address.
        assertArrayEquals(key, KeystoreFactory.Companion.getKeyPair().getPrivKeyBytes());
    }

    @Test
    public void listsTheChosenCoinsWithWalletAndServerBalancesAndTheirTotal() throws Exception {
        State server = Screens.signIn("8613811110002", 1102);
        // The 2.5 EOS sits only on the server. The ETH balance is added to the chain later.
        server.account("8613811110002").balances.put("EOS", new BigDecimal("2.5"));
        WalletActivity first = WalletTesting.openWallet();
        createWallet("wallet-pin-2");
        String address = KeystoreFactory.Companion.getInstance().getAddress();
        // the first list has come: the answer asked for before the new chain balance cannot land after the next one
        RecyclerListView firstList = first.findViewById(R.id.recycler_view);
        waitFor("the coins", () -> address.equals(server.account("8613811110002").address) && firstList.getAdapter() != null);
        server.chain(address).put("ETH", new BigDecimal("0.5"));

        // opened again, the wallet restores with the stored PIN and shows the new balance
        WalletActivity wallet = WalletTesting.openWallet();
        RecyclerListView list = wallet.findViewById(R.id.recycler_view);
        // Coin id 1 is the ETH entry. No PIN is typed, because the stored one restores the key.
        waitFor("the balances", () -> WalletManager.get().getCoinDataById(1).getBalance() == 0.5f);

        // the default coins ETH and EOS: 0.5 ETH in the wallet at 12000, 2.5 EOS on the server at 40
        assertEquals(2, list.getAdapter().getItemCount());
        // The total in yuan adds wallet and server balances: 0.5 × 12000 + 2.5 × 40 = 6000 + 100 =
        // 6100, shown with two decimals.
        assertEquals("6100.00", ((TextView) wallet.findViewById(R.id.tvTotalCurrency)).getText().toString());
        // Measuring and laying out the list creates its child rows; before that, getChildAt
        // returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("ETH", ((TextView) list.getChildAt(0).findViewById(R.id.tv_coin_name)).getText().toString());
        // The EOS row shows its 2.5 server balance.
        assertEquals("2.5", ((TextView) list.getChildAt(1).findViewById(R.id.tv_balance_num)).getText().toString());
    }

    @Test
    public void aFailedBalanceCallIsShownToTheUser() throws Exception {
        State server = Screens.signIn("8613811110003", 1103);
        // A failing getDigitalCashByUser must surface as a toast, and the loading view must become
        // invisible.
        server.outages.add("getDigitalCashByUser");
        try {
            WalletActivity wallet = WalletTesting.openWallet();
            createWallet("wallet-pin-3");
            waitFor("the failure", () -> String.valueOf(WalletTesting.lastToast()).contains("service unavailable"));
            assertEquals(View.INVISIBLE, wallet.findViewById(R.id.loading).getVisibility());
        } finally {
            server.outages.remove("getDigitalCashByUser");
        }
    }

    /** A pull to refresh before the coins are known, whose all-coins request fails, stops spinning. */
    @Test
    public void aFailedRefreshStopsItsSpinner() throws Exception {
        // answers to the last test's coin requests land first: they would mark the coins loaded again
        for (int i = 0; i < 25; i++) {
            // Idling the main looper 25 times with 20 ms sleeps gives about half a second for late
            // answers from other threads to post and run before WalletManager is cleared.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        State server = Screens.signIn("8613811110007", 1107);
        WalletManager.get().clear(); // as a login leaves them: no coins loaded yet
        // With getAllDigitalCash failing, the all-coins request never succeeds, so hasLoadAllCoins
        // stays false.
        server.outages.add("getAllDigitalCash");
        try {
            WalletActivity wallet = WalletTesting.openWallet();
            createWallet("wallet-pin-7");
            waitFor("the failure", () -> wallet.findViewById(R.id.loading).getVisibility() == View.INVISIBLE);
            // the user pulls: the spinner shows and the screen asks again
            SwipeRefreshLayout refresh = wallet.findViewById(R.id.refreshLayout);
            refresh.setRefreshing(true);
            // SwipeRefreshLayout keeps its listener in the private mListener field and has no
            // getter, so reflection fetches it. Calling onRefresh after setRefreshing(true) takes
            // the place of the pull gesture.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            // The check confirms that the refresh will take the path that requests all coins
            // again, which then fails.
            assertFalse(WalletManager.get().hasLoadAllCoins());
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
            // The spinner must stop even though the refresh failed.
            waitFor("the spinner to stop", () -> !refresh.isRefreshing());
        } finally {
            server.outages.remove("getAllDigitalCash");
        }
    }

    /** Coins ticked on the add-assets screen become the user's coins on the server and come back in the list. */
    @Test
    public void addedAssetsReachTheServerAndComeBack() throws Exception {
        State server = Screens.signIn("8613811110004", 1104);
        WalletActivity wallet = WalletTesting.openWallet();
        createWallet("wallet-pin-4");
        RecyclerListView list = wallet.findViewById(R.id.recycler_view);
        // The default list holds two coins, ETH and EOS.
        waitFor("the coins", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        shadowOf(wallet).clickMenuItem(R.id.action_add);
        // The add action starts AddAssetsActivity for a result. The captured request holds the
        // intent used to open it and, later, to route the answer back.
        ShadowActivity.IntentForResult request = shadowOf(wallet).getNextStartedActivityForResult();
        AddAssetsActivity assets = open(AddAssetsActivity.class, request.intent);
        RecyclerListView all = assets.findViewById(R.id.recycler_view);
        // Four coins are offered, and rows 2 and 3 are EOS and USDT.
        assertEquals(4, all.getAdapter().getItemCount());
        // ETH and EOS are ticked; untick EOS, tick USDT
        WalletTesting.row(all, 2).performClick();
        WalletTesting.row(all, 3).performClick();
        // a short screen, scrolled to the top: the two rows leave it, their ticks stay
        all.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        // A list 100 pixels tall, laid out at the top, keeps only its first rows bound, so the EOS
        // and USDT rows are recycled. A null holder at position 3 confirms USDT's row has left the
        // screen. The confirmed choice must therefore come from stored ticks, not from views.
        all.layout(0, 0, 1080, 100);
        all.scrollToPosition(0);
        // The second layout applies the scroll requested just before.
        all.layout(0, 0, 1080, 100);
        assertEquals(null, all.findViewHolderForAdapterPosition(3));
        shadowOf(assets).clickMenuItem(R.id.action_confirm);
        assertTrue(assets.isFinishing());
        // The finished AddAssetsActivity's result code and intent are handed to the wallet with
        // receiveResult, since Robolectric does not deliver them by itself.
        shadowOf(wallet).receiveResult(request.intent, shadowOf(assets).getResultCode(), shadowOf(assets).getResultIntent());

        // favCoins [1, 4] means ETH and USDT, replacing EOS. The list then shows USDT at row 1.
        waitFor("the chosen coins", () -> Arrays.asList(1, 4).equals(server.account("8613811110004").favCoins)
                && list.getAdapter().getItemCount() == 2
                && "USDT".equals(WalletTesting.text(WalletTesting.row(list, 1), R.id.tv_coin_name)));
        assertEquals("ETH", WalletTesting.text(WalletTesting.row(list, 0), R.id.tv_coin_name));
    }

    /** The exported key is the key the wallet address comes from; a wrong password exports nothing. */
    @Test
    public void exportsTheKeyOfTheAddressWithTheRightPasswordOnly() throws Exception {
        Screens.signIn("8613811110005", 1105);
        WalletActivity wallet = WalletTesting.openWallet();
        createWallet("wallet-pin-5");
        String address = KeystoreFactory.Companion.getInstance().getAddress();

        wallet.findViewById(R.id.btn_export_key).performClick();
        enterWalletPassword("not-the-pin");
        // A wrong password shows PasswordDoNotMatch and adds no export fragment.
        assertEquals(wallet.getString(R.string.PasswordDoNotMatch), WalletTesting.lastToast());
        assertEquals(null, wallet.getFragmentManager().findFragmentByTag(ExportScretKeyFragment.TAG));

        wallet.findViewById(R.id.btn_export_key).performClick();
        enterWalletPassword("wallet-pin-5");
        ExportScretKeyFragment export = (ExportScretKeyFragment) wallet.getFragmentManager().findFragmentByTag(ExportScretKeyFragment.TAG);
        String key = WalletTesting.text(export.getDialog().getWindow().getDecorView(), R.id.tv_scret_key);
        // The shown hex key, turned back into an address, must give the wallet's own address.
        assertEquals(address, "0x" + Hex.toHexString(
                ECKey.fromPrivate(Hex.decode(key)).getAddress()));

        export.getDialog().findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) wallet.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button places the exact shown key on the clipboard.
        assertEquals(key, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** The yuan price of a coin comes from the price service, which answers from the coins the server holds. */
    @Test
    public void theCoinPriceComesFromThePriceService() throws Exception {
        Screens.signIn("8613811110006", 1106);
        WalletActivity wallet = WalletTesting.openWallet();
        createWallet("wallet-pin-6");
        waitFor("the coins", () -> WalletManager.get().getCoinDataByName("USDT") != null);
        // The price is set to 1 by hand, so a later 7 can only come from the price service.
        WalletManager.get().getCoinDataByName("USDT").setPrice(1f);
        long asked = WalletManager.get().getCoinDataByName("USDT").getLastPriceTimeStamp();

        // a coin last priced more than a minute ago
        RedPacketAPIManager.get().getCoinPrice(new CoinData(4, "USDT", "", 18, 0));
        waitFor("the price", () -> WalletManager.get().getCoinDataByName("USDT").getPrice() == 7f);
        // The update refreshes the price timestamp, so it is at least the value read before the
        // request.
        assertTrue(WalletManager.get().getCoinDataByName("USDT").getLastPriceTimeStamp() >= asked);
        // The account holds nothing, so the total stays 0.00 whatever the price.
        assertEquals("0.00", ((TextView) wallet.findViewById(R.id.tvTotalCurrency)).getText().toString());
    }

    @After
    public void close() throws Exception {
        WalletTesting.closeAll();
    }
}
