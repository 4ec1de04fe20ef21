/*
 * Tests SendRedPacketActivity as a chat starts it for a result, against the stub server State.
 * Each test signs in, seeds a pay password and balances, and reaches the send screen through
 * openFromGroupChat or its own start call. It then fills coin, amount and count and clicks send.
 * The InputPayPasswordFragment dialog is found by tag after the main looper idles, and the pay
 * password is typed into it. The returned intent, the server's redPackets, its balances, its chain
 * balances and its nonces show what was paid and from where. Sub-screens such as
 * SelectCoinActivity report back through receiveResult, because Robolectric does not deliver
 * results between activities.
 */
package com.dalvonex.tbox.redpacket.activity;

import static com.dalvonex.tbox.wallet.WalletTesting.createWallet;
import static com.dalvonex.tbox.wallet.WalletTesting.md5;
import static com.dalvonex.tbox.wallet.WalletTesting.open;
import static com.dalvonex.tbox.wallet.WalletTesting.row;
import static com.dalvonex.tbox.wallet.WalletTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.ui.Screens.waitFor;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvonex.stubserver.RedPacket;
import com.dalvonex.stubserver.State;
import com.dalvonex.tbox.redpacket.api.RedPacketAPIManager;
import com.dalvonex.tbox.redpacket.fragment.InputPayPasswordFragment;
import com.dalvonex.tbox.redpacket.fragment.PaymentFragment;
import com.dalvonex.tbox.ui.PasswordView;
import com.dalvonex.tbox.wallet.WalletManager;
import com.dalvonex.tbox.wallet.WalletTesting;
import com.dalvonex.wallet.keystore.KeystoreFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.telegram.messenger.R;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Screens;

import java.math.BigDecimal;

/**
 * A red packet sent from a chat, as the chat starts SendRedPacketActivity for a result: coin, amount and count,
 * wallet PIN, pay password, and the packet the activity returns; paid from the server balance or from the wallet.
 */
@RunWith(RobolectricTestRunner.class)
public class SendRedPacketActivityTest {

    /**
     * Used by the first test only; the other tests sign in their own phones so server accounts
     * stay apart.
     */
    static final String PHONE = "8613822220001";
    /**
     * Stored on the server as its md5, the same as every password these tests seed.
     */
    static final String PAY_PASSWORD = "135790";

    private Activity chat;
    /**
     * The start request the chat issued; its request code must be the one given to start.
     */
    private ShadowActivity.IntentForResult request;

    /** Opens the send screen from a group chat and waits for the coins; a new wallet is created on the way. */
    private SendRedPacketActivity openFromGroupChat(boolean newWallet) throws Exception {
        // The chat is a plain Activity built and set up by Robolectric, so the send screen is
        // started from a real activity context.
        chat = Robolectric.buildActivity(Activity.class).setup().get();
        // The last argument, 7, comes back as the request code, as asserted just below.
        SendRedPacketActivity.start(chat, true, "5", 7);
        request = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(7, request.requestCode);
        SendRedPacketActivity send = open(SendRedPacketActivity.class, request.intent);
        // Callers that already created a wallet before opening pass false.
        if (newWallet) {
            createWallet("send-pin");
        }
        // The first coin name is filled only once the coins have loaded, so returning earlier
        // would race the coin request.
        waitFor("the coins", () -> !text(send.getWindow().getDecorView(), R.id.tv_coin_name1).isEmpty());
        return send;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static InputPayPasswordFragment payDialog(Activity activity) {
        // The send click commits the dialog fragment asynchronously; idling the main looper runs
        // that commit, otherwise the tag lookup returns null.
        shadowOf(Looper.getMainLooper()).idle();
        return (InputPayPasswordFragment) activity.getFragmentManager().findFragmentByTag(InputPayPasswordFragment.TAG);
    }

    private static void enterPayPassword(InputPayPasswordFragment dialog, String password) {
        ((PasswordView) dialog.getView().findViewById(R.id.input_password)).setText(password);
    }

    @Test
    public void sendsAGroupPacketOfTheChosenCoinFromTheServerBalance() throws Exception {
        State server = Screens.signIn(PHONE, 2201);
        server.payPasswords.put(PHONE, md5(PAY_PASSWORD));
        server.account(PHONE).credit("ETH", new BigDecimal("1"), "Deposit");
        server.account(PHONE).credit("EOS", new BigDecimal("10"), "Deposit");
        SendRedPacketActivity send = openFromGroupChat(true);
        // With ETH and EOS both funded, ETH is shown first.
        assertEquals("ETH", text(send.getWindow().getDecorView(), R.id.tv_coin_name1));

        // choose EOS among the coins that can pay
        send.findViewById(R.id.tv_coin_name1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
        SelectCoinActivity select = open(SelectCoinActivity.class, pick.intent);
        RecyclerListView coins = select.findViewById(R.id.recycler_view);
        // The picker lists only the two coins the account holds, ETH and EOS; row 1 is EOS.
        assertEquals(2, coins.getAdapter().getItemCount());
        row(coins, 1).performClick();
        shadowOf(send).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("EOS", text(send.getWindow().getDecorView(), R.id.tv_coin_name1));
        assertEquals("10.0", ((TextView) send.findViewById(R.id.tv_balance)).getText().toString());

        type(send, R.id.et_coin_num, "3");
        type(send, R.id.et_packet_num, "4");
        // In the default random type the entered amount is the total, so 3 over 4 packets shows
        // "3.00".
        assertEquals("3.00", text(send.getWindow().getDecorView(), R.id.tv_coin_amount));
        send.findViewById(R.id.btn_send).performClick();
        enterPayPassword(payDialog(send), PAY_PASSWORD);
        waitFor("the packet", () -> send.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        Intent result = shadowOf(send).getResultIntent();
        RedPacket packet = server.redPackets.get(result.getStringExtra(SendRedPacketActivity.PARAM_RED_PACKET_ID));
        assertEquals("EOS", result.getStringExtra(SendRedPacketActivity.PARAM_RED_PACKET_COIN_NAME));
        assertEquals(send.getString(R.string.defaultRedpacketDesc), result.getStringExtra(SendRedPacketActivity.PARAM_RED_PACKET_DESC));
        assertEquals(PHONE, packet.sponsor);
        assertEquals("random", packet.robType);
        assertEquals(4, packet.shares.size());
        // The shares are compared with compareTo so that scale is ignored: a sum of 3.00 still
        // equals 3.
        assertEquals(0, new BigDecimal("3").compareTo(packet.shares.stream().reduce(BigDecimal.ZERO, BigDecimal::add)));
        // The server balance drops by the total: 10 − 3 = 7.
        assertEquals(0, new BigDecimal("7").compareTo(server.account(PHONE).balance("EOS")));
    }

    /** No coin while the coins request fails, so no sending; the coin picked once they have come enables it. */
    @Test
    public void aCoinPickedAfterAFailedCoinsRequestEnablesSending() throws Exception {
        State server = Screens.signIn("8613822220005", 2205);
        // Clears the coins so none are loaded yet, as after a login; the screen then has to
        // request them itself.
        WalletManager.get().clear(); // as a login leaves them: no coins loaded yet
        server.payPasswords.put("8613822220005", md5(PAY_PASSWORD));
        server.account("8613822220005").credit("EOS", new BigDecimal("10"), "Deposit");
        // The coin request fails while this outage is listed. The finally block removes it even if
        // an assertion fails, so the later getAllCoins call succeeds.
        server.outages.add("getAllDigitalCash");
        SendRedPacketActivity send;
        try {
            chat = Robolectric.buildActivity(Activity.class).setup().get();
            SendRedPacketActivity.start(chat, true, "5", 7);
            send = open(SendRedPacketActivity.class, shadowOf(chat).getNextStartedActivityForResult().intent);
            createWallet("send-pin");
            // Waits for the loading indicator to go, which marks the failed coin request as
            // finished.
            waitFor("the failed coins", () -> send.findViewById(com.dalvonex.tbox.messenger.R.id.loading).getVisibility() != View.VISIBLE);
            assertFalse(send.findViewById(R.id.btn_send).isEnabled());
        } finally {
            server.outages.remove("getAllDigitalCash");
        }
        // the coins come (the wallet screen asks them), then the user picks EOS
        RedPacketAPIManager.get().getAllCoins();
        waitFor("the coins", () -> WalletManager.get().hasLoadAllCoins());
        send.findViewById(R.id.tv_coin_name1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
        SelectCoinActivity select = open(SelectCoinActivity.class, pick.intent);
        // EOS is the only funded coin, so it is row 0.
        row(select.findViewById(R.id.recycler_view), 0).performClick();
        shadowOf(send).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("EOS", text(send.getWindow().getDecorView(), R.id.tv_coin_name1));
        assertTrue(send.findViewById(R.id.btn_send).isEnabled());
    }

    @Test
    public void paysFromTheWalletWithASignedTransferAndWaitsForThePacket() throws Exception {
        State server = Screens.signIn("8613822220002", 2202);
        server.payPasswords.put("8613822220002", md5(PAY_PASSWORD));
        server.account("8613822220002").credit("EOS", new BigDecimal("0.5"), "Deposit");
        // the wallet exists and holds 5 EOS at its address
        WalletTesting.openWallet();
        createWallet("send-pin");
        String address = KeystoreFactory.Companion.getInstance().getAddress();
        server.chain(address).put("EOS", new BigDecimal("5"));
        SendRedPacketActivity send = openFromGroupChat(false);
        // The shown balance adds the server balance and the chain balance: 0.5 + 5 = 5.5.
        assertEquals("5.5", text(send.getWindow().getDecorView(), R.id.tv_balance));

        // a normal packet: 2 EOS each to 2 members
        send.findViewById(R.id.tv_change_type).performClick();
        type(send, R.id.et_coin_num, "2");
        type(send, R.id.et_packet_num, "2");
        send.findViewById(R.id.btn_send).performClick();
        InputPayPasswordFragment dialog = payDialog(send);
        assertEquals(send.getString(R.string.localWallet), text(dialog.getView(), R.id.tvPayment));
        // the payment choice offers the wallet only: the server balance does not cover 4
        dialog.getView().findViewById(R.id.linearPayment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment payment = (DialogFragment) send.getFragmentManager().findFragmentByTag(PaymentFragment.TAG);
        assertFalse(payment.getView().findViewById(com.dalvonex.tbox.messenger.R.id.tvSmallMoney).isEnabled());
        payment.getView().findViewById(R.id.tvWallet).performClick();
        // Lets the payment choice reach the pay dialog before the password is typed.
        shadowOf(Looper.getMainLooper()).idle();
        enterPayPassword(dialog, PAY_PASSWORD);
        waitFor("the packet", () -> send.isFinishing());

        RedPacket packet = server.redPackets.get(shadowOf(send).getResultIntent().getStringExtra(SendRedPacketActivity.PARAM_RED_PACKET_ID));
        assertEquals("wallet", packet.paidFrom);
        assertEquals("normal", packet.robType);
        assertEquals(0, new BigDecimal("2").compareTo(packet.shares.get(0)));
        assertTrue(packet.transactionData.matches("0x[0-9a-f]+"));
        // The signed transfer takes the total from the chain balance, 5 − 4 = 1, and the address's
        // nonce becomes 1.
        assertEquals(0, BigDecimal.ONE.compareTo(server.chain(address).get("EOS")));
        assertEquals(Integer.valueOf(1), server.nonces.get(address));
        // A wallet payment leaves the server balance untouched.
        assertEquals(0, new BigDecimal("0.5").compareTo(server.account("8613822220002").balance("EOS")));
    }

    @Test
    public void wrongPayPasswordsAreRefusedAndTheFifthLocksSending() throws Exception {
        State server = Screens.signIn("8613822220003", 2203);
        server.payPasswords.put("8613822220003", md5(PAY_PASSWORD));
        server.account("8613822220003").credit("EOS", new BigDecimal("10"), "Deposit");
        SendRedPacketActivity send = openFromGroupChat(true);
        type(send, R.id.et_coin_num, "1");
        type(send, R.id.et_packet_num, "1");
        send.findViewById(R.id.btn_send).performClick();
        InputPayPasswordFragment dialog = payDialog(send);
        PasswordView password = dialog.getView().findViewById(R.id.input_password);

        for (int i = 1; i <= 4; i++) {
            enterPayPassword(dialog, "000000");
            // Tries left count down 4, 3, 2, 1 over the first four wrong entries, and each refusal
            // clears the field.
            int left = 5 - i;
            waitFor("the refusal", () -> ("wrong pay password, " + left + " tries left").equals(WalletTesting.lastToast()));
            assertEquals("", password.getPwdText());
        }
        enterPayPassword(dialog, "000000");
        waitFor("the lock", () -> WalletTesting.lastToast().contains("locked for 30 minutes"));
        // After the lock even the right password is refused. The field clears, the screen stays
        // open and no packet is recorded for this phone.
        enterPayPassword(dialog, PAY_PASSWORD);
        waitFor("the refusal", () -> "".equals(password.getPwdText()));
        assertTrue(WalletTesting.lastToast().contains("locked"));
        assertFalse(send.isFinishing());
        assertTrue(server.redPackets.values().stream().noneMatch(p -> p.sponsor.equals("8613822220003")));
    }

    @Test
    public void aServerBalanceSpentMeanwhileIsRefused() throws Exception {
        State server = Screens.signIn("8613822220004", 2204);
        server.payPasswords.put("8613822220004", md5(PAY_PASSWORD));
        server.account("8613822220004").credit("EOS", new BigDecimal("10"), "Deposit");
        SendRedPacketActivity send = openFromGroupChat(true);
        // spent on another device after the screen loaded the balance
        server.account("8613822220004").balances.put("EOS", new BigDecimal("1"));
        type(send, R.id.et_coin_num, "5");
        type(send, R.id.et_packet_num, "2");
        send.findViewById(R.id.btn_send).performClick();
        enterPayPassword(payDialog(send), PAY_PASSWORD);
        // 5 exceeds the real balance of 1, so the server refuses, and the screen stays open for
        // another try.
        waitFor("the refusal", () -> "insufficient balance".equals(WalletTesting.lastToast()));
        assertFalse(send.isFinishing());

        // more than the screen knows of is refused before any call
        type(send, R.id.et_coin_num, "50");
        send.findViewById(R.id.btn_send).performClick();
        // 50 exceeds the 10 the screen knows of. The toast is asserted without waiting because the
        // refusal comes before any server call.
        assertEquals(send.getString(R.string.insufficient_funds), WalletTesting.lastToast());
    }

    @After
    public void close() throws Exception {
        // Runs after every test so wallet state and open screens do not carry into the next test.
        WalletTesting.closeAll();
    }
}
