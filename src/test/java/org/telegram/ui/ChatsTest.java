/*
 * Drives LaunchActivity end to end against in-process replacement servers. Each test starts the
 * servers, adds two fresh messaging accounts whose numbers come from the clock, launches the app,
 * and then acts only through shown views. Each test checks both the screen and the server's
 * recorded state: messages, group members, red packets and balances. waitFor is used after every
 * action whose answer arrives asynchronously. Red packets are sent through RedPacketAPIManager
 * directly and handed back to the chat as an activity result, in place of the send screen's own
 * UI.
 */
package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.ui.Screens.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvonex.stubserver.MessagingState;
import com.dalvonex.stubserver.ReplacementServer;
import com.dalvonex.stubserver.State;
import com.dalvonex.tbox.market.fragment.RechargeCurrencyFragment;
import com.dalvonex.tbox.me.AboutFragment;
import com.dalvonex.tbox.redpacket.RedPacketManager;
import com.dalvonex.tbox.redpacket.activity.GrabRedPacketDetailActivity;
import com.dalvonex.tbox.redpacket.activity.ManagerPayPasswordActivity;
import com.dalvonex.tbox.redpacket.activity.RedPacketHistoryActivity;
import com.dalvonex.tbox.redpacket.activity.SendRedPacketActivity;
import com.dalvonex.tbox.redpacket.api.RedPacketAPICallback;
import com.dalvonex.tbox.redpacket.api.RedPacketAPIManager;
import com.dalvonex.tbox.redpacket.api.entity.RedPacketType;
import com.dalvonex.tbox.redpacket.api.entity.SendRedPacketResult;
import com.dalvonex.tbox.redpacket.fragment.TimeoutRedPacketFragment;
import com.dalvonex.tbox.redpacket.ui.ChatRedPacketCell;
import com.dalvonex.tbox.wallet.WalletActivity;
import com.dalvonex.tbox.wallet.WalletCoinDetailActivity;
import com.dalvonex.tbox.wallet.WalletManager;
import com.dalvonex.tbox.wallet.WalletTesting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBarLayout;
import org.telegram.ui.ActionBar.BaseFragment;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The chat list, chats and their red packets from LaunchActivity's chats tab, against the replacement servers: the chat
 * list of a user who logged in, a chat read and written, a red packet sent in a chat, grabbed by another member with
 * the notices and the details' wallet link, and an expired one; the tbox://resolve route, the list's entries to other screens, and the errors
 * the chat screens handle.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatsTest {

    /**
     * The replacement server's state for this test. Tests write to it to set up data and read it
     * to check what the app sent.
     */
    private State server;
    private MessagingState messaging;
    private ActivityController<LaunchActivity> controller;
    private LaunchActivity activity;
    /**
     * Accounts created fresh for every test; every test logs ann in first.
     */
    private MessagingState.Account ann;
    private MessagingState.Account bo;

    @Before
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        server = ReplacementServer.start(app);
        messaging = server.messaging;
        // Six digits from the microsecond clock keep the numbers apart between tests. A nanoTime
        // of 123,456,789,000 gives 123,456,789 µs, then 456,789 after % 1,000,000, so the numbers
        // are 1555456789 followed by 1 or 2. %06d pads small values, so 42 becomes 000042.
        String number = String.format("1555%06d", System.nanoTime() / 1000 % 1000000);
        ann = messaging.addAccount(number + "1", "Ann", "Lee", null, null, null);
        bo = messaging.addAccount(number + "2", "Bo", "Chen", null, null, null);
        controller = Screens.launch();
        activity = controller.get();
    }

    @After
    public void close() throws InterruptedException {
        // An @After method runs even when the test failed, so the next test does not start with
        // this one's wallet activities or launched activity.
        WalletTesting.closeAll();
        controller.destroy();
    }

    private ActionBarLayout stack() {
        return Screens.stack(activity);
    }

    private BaseFragment top() {
        return Screens.top(activity);
    }

    private TextView shown(String text) {
        return Screens.shown(activity, text);
    }

    /** Taps the list row that shows the text, once it shows. */
    private void tapRow(String text) throws InterruptedException {
        // The row may appear only after the server answers, so tapping at once could miss it.
        waitFor(text, () -> shown(text) != null);
        Screens.tapRow(activity, text);
    }

    private String title() {
        // Read from the top fragment's action bar, so it reflects whichever screen is on top of
        // the stack now.
        return top().getActionBar().getTitleTextView().getText().toString();
    }

    private void send(String text) {
        // The first shown EditText under the top fragment's root view is taken to be the message
        // field.
        EditText field = Screens.findShown(top().getActionBar().getRootView(), EditText.class).get(0);
        field.setText(text);
        shown(activity.getString(R.string.Send)).performClick();
    }

    private static String alertText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert has been shown or the latest one has been dismissed, so waitFor can
        // poll until the expected message appears.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void theChatListOpensAChatWhoseSentTextShowsInBothLists() throws Exception {
        // The data exists before the login. addMessage is called once with the group's id and once
        // with ann's id, so the list shows one group row and one direct chat row.
        MessagingState.Group friends = messaging.addGroup("Friends", null, false, bo.id, ann.id);
        messaging.addMessage(bo.id, 0, friends.id, "Welcome, Ann");
        messaging.addMessage(bo.id, ann.id, 0, "Hi from Bo");
        Screens.logIn(activity, messaging, ann);
        assertEquals("Chats", title());
        waitFor("the chats", () -> shown("Bo Chen") != null && shown("Friends") != null);
        assertTrue(shown("Hi from Bo") != null && shown("Welcome, Ann") != null);

        tapRow("Bo Chen");
        waitFor("the chat", () -> top() instanceof ChatActivity && shown("Hi from Bo") != null);
        assertEquals("Bo Chen", title());
        send("Hello Bo");
        waitFor("the sent message", () -> shown("Hello Bo") != null);
        // The last entry of messaging.messages is taken to be the one just sent, so the checks
        // prove the server got it from ann to bo.
        MessagingState.Message sent = messaging.messages.get(messaging.messages.size() - 1);
        assertEquals("Hello Bo", sent.text);
        assertEquals(ann.id, sent.fromId);
        assertEquals(bo.id, sent.toUserId);

        activity.onBackPressed();
        // Back on the list, bo's row previews the newest message, which has replaced Hi from Bo.
        waitFor("the chat list with the new message", () -> top() instanceof DialogsActivity && shown("Hello Bo") != null);
        assertTrue(shown("Hi from Bo") == null);

        // a group's message carries its sender's name
        tapRow("Friends");
        // One shown TextView holds the sender's name, a newline and the text.
        waitFor("the group chat", () -> shown("Bo Chen\nWelcome, Ann") != null);
        assertEquals("Friends", title());
    }

    @Test
    public void aResolveLinkOpensThePublicGroupWhichTheJoinButtonJoins() throws Exception {
        Screens.logIn(activity, messaging, ann);
        // newIntent delivers the link to the running activity instead of launching it again.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tbox://resolve?domain=bitcoin_talk")));
        waitFor("the group chat", () -> top() instanceof ChatActivity && "Bitcoin Talk".equals(title()));

        // not a member: the join button in place of the message field
        assertTrue(Screens.findShown(top().getActionBar().getRootView(), EditText.class).isEmpty());
        // Before the click, the chat shows no message field.
        shown(activity.getString(R.string.joinGroups)).performClick();
        waitFor("the message field", () -> shown(activity.getString(R.string.Send)) != null);
        assertTrue(shown(activity.getString(R.string.joinGroups)) == null);
        // The server's group, found by its username, must now list ann as a member, so the join
        // reached the server and not only the screen.
        assertTrue(messaging.groups.values().stream().anyMatch(g -> "bitcoin_talk".equals(g.username) && g.members.contains(ann.id)));

        // a name the server does not know
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tbox://resolve?domain=no_such_group")));
        // An unknown name only raises an alert; the check below shows the earlier group chat stays
        // on top.
        waitFor("the alert", () -> activity.getString(R.string.NoUsernameFound).equals(alertText()));
        assertTrue(top() instanceof ChatActivity);
    }

    @Test
    public void theFirstRunsBotAndDefaultGroupsJoinTheList() throws Exception {
        Screens.logIn(activity, messaging, ann);
        waitFor("the empty list", () -> shown(activity.getString(R.string.NoChats)) != null);
        // The test makes these static calls itself after the list shows empty, so the list goes
        // from no rows to five.
        DialogsActivity.addBot();
        DialogsActivity.addDefaultGroupsToDialogs();
        // the bot's chat and the four groups of the app channel's group names (data.json)
        waitFor("the bot and the default groups", () -> shown("TBox") != null && shown("/start") != null
                && Screens.findShown(stack(), RecyclerView.class).get(0).getAdapter().getItemCount() == 5);
        // The item count of 5 is the bot's chat plus the four default groups; two of the groups
        // are checked by name.
        assertTrue(shown("TBox Official") != null && shown("Bitcoin Talk") != null);
        tapRow("TBox");
        waitFor("the bot's chat", () -> top() instanceof ChatActivity && "TBox".equals(title()) && shown("/start") != null);
    }

    @Test
    public void theMenuLeadsToTheWalletPayPasswordRedPacketsRechargeAndAbout() throws Exception {
        Screens.logIn(activity, messaging, ann);
        // The first three entries start separate activities, checked by their component. Positions
        // 3 and 4 push fragments onto the stack instead and are checked with top().
        String[] entries = {activity.getString(R.string.wallet), activity.getString(R.string.PayPassword), activity.getString(R.string.receiveRedpacket)};
        Class<?>[] screens = {WalletActivity.class, ManagerPayPasswordActivity.class, RedPacketHistoryActivity.class};
        for (int i = 0; i < entries.length; i++) {
            // chooseEntry returns the clicked label, so a reordered menu fails here before the
            // started activity is checked.
            assertEquals(entries[i], chooseEntry(i));
            // getNextStartedActivity consumes the intent, so each loop turn sees only the activity
            // its own click started.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
        assertEquals(activity.getString(R.string.recharge_currency), chooseEntry(3));
        assertTrue(top() instanceof RechargeCurrencyFragment);
        // Back pops the fragment and returns to the list before the next menu is opened.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.setting_about), chooseEntry(4));
        assertTrue(top() instanceof AboutFragment);
        activity.onBackPressed();
        assertTrue(top() instanceof DialogsActivity);
    }

    /** Opens the list's menu and picks the entry at the position; its label. */
    private String chooseEntry(int position) {
        ((View) shown(activity.getString(R.string.More)).getParent()).performClick();
        // The menu is the most recently shown dialog; its adapter's items are the labels.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String label = String.valueOf(dialog.getListView().getAdapter().getItem(position));
        shadowOf(dialog).clickOnItem(position);
        // Runs what the click posted to the main looper, so the new screen is in place when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
        return label;
    }

    /** Sends a packet from the signed-in user's server balance, as SendRedPacketActivity does; its id. */
    private String sendRedPacket(String phone, int count, String text) throws InterruptedException {
        // Before the send, the server gets the MD5 of the same 123456 passed below as the pay
        // password, and a USDT balance of 5.
        server.payPasswords.put(phone, WalletTesting.md5("123456"));
        server.account(phone).balances.put("USDT", new BigDecimal("5"));
        // The callback can fire off the test thread, so the result goes through an AtomicReference
        // that waitFor polls.
        AtomicReference<SendRedPacketResult> sent = new AtomicReference<>();
        RedPacketAPICallback callback = new RedPacketAPICallback() {
            @Override
            public void onSendRedPacketDirectlyFinish(SendRedPacketResult result) {
                sent.set(result);
            }
        };
        RedPacketAPIManager.get().registerCallback(callback);
        RedPacketAPIManager.get().sendRedPacketDirectly("123456", RedPacketType.RANDOM_TYPE, count, "USDT", 1f, text);
        waitFor("the sent packet", () -> sent.get() != null);
        // Unregistered so that a later send in the same test does not report to this callback
        // again.
        RedPacketAPIManager.get().unregisterCallback(callback);
        // The first entry of the result's data gives the packet's id.
        return sent.get().getData().get(0).getId();
    }

    /** The chat's menu starts SendRedPacketActivity; its packet comes back to the chat as the activity's result. */
    private String sendRedPacketFromTheChat(boolean group, String memberCount) throws InterruptedException {
        ((View) shown(activity.getString(R.string.redPacket)).getParent()).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendRedPacketActivity.class.getName(), started.getComponent().getClassName());
        // The default is the opposite of the expected value, so a missing extra fails the check
        // instead of passing by default.
        assertEquals(group, started.getBooleanExtra(SendRedPacketActivity.PARAM_IS_GROUP, !group));
        assertEquals(memberCount, started.getStringExtra(SendRedPacketActivity.PARAM_GROUP_MEMBER_NUM));
        // A group packet is split into 2 shares and a direct one into 1.
        String id = sendRedPacket(ann.phone, group ? 2 : 1, "Happy new year");
        // receiveResult hands the id back as if SendRedPacketActivity had finished with RESULT_OK,
        // and the chat's result handling posts the packet.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent()
                .putExtra(SendRedPacketActivity.PARAM_RED_PACKET_ID, id)
                .putExtra(SendRedPacketActivity.PARAM_RED_PACKET_DESC, "Happy new year")
                .putExtra(SendRedPacketActivity.PARAM_RED_PACKET_COIN_NAME, "USDT"));
        // Exactly one red packet cell must show, so a second post of the same packet fails the
        // wait.
        waitFor("the red packet's cell", () -> Screens.findShown(stack(), ChatRedPacketCell.class).size() == 1
                && shown("Happy new year") != null);
        return id;
    }

    private ChatRedPacketCell redPacketCell() {
        return Screens.findShown(stack(), ChatRedPacketCell.class).get(0);
    }

    @Test
    public void aGroupRedPacketSentFromTheChatIsGrabbedByAnotherMemberAndBothSeeTheNotice() throws Exception {
        messaging.addGroup("Friends", null, false, ann.id, bo.id);
        Screens.logIn(activity, messaging, ann);
        waitFor("the group", () -> shown("Friends") != null);
        tapRow("Friends");
        waitFor("the group chat", () -> top() instanceof ChatActivity);
        String id = sendRedPacketFromTheChat(true, "2");
        // The sender's own chat shows a title built from ann's name and phone.
        assertTrue(shown("来自Ann Lee的" + ann.phone + "红包") != null);
        // The message stored on the server is a link that carries the packet id, followed by a
        // query.
        assertTrue(messaging.messages.get(messaging.messages.size() - 1).text.startsWith("http://redpacket.example/hongbao/?app#/id/" + id + "?"));

        // the coins come with a login and go with the logout (the details' wallet link below needs them)
        waitFor("Ann's coins", () -> WalletManager.get().getCoinDataByName("EOS") != null);
        // The wait for EOS above makes sure the login's coins arrived before logging out. logOut
        // with true must then leave the coin list empty before bo logs in.
        Screens.logOut(activity, true);
        assertTrue(WalletManager.get().getCoinDataList().isEmpty());
        Screens.logIn(activity, messaging, bo);
        tapRow("Friends");
        waitFor("the red packet", () -> top() instanceof ChatActivity && shown("Happy new year") != null);
        redPacketCell().performClick();
        // The click records a grab on the server and starts the details screen. The started intent
        // is awaited because both steps happen asynchronously.
        waitFor("the details", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(GrabRedPacketDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(id, details.getStringExtra(GrabRedPacketDetailActivity.PARAM_RED_PACKET_ID));
        // The server must hold bo's grab of this packet.
        assertTrue(server.redPackets.get(id).grabOf(bo.phone) != null);
        // The grabber's notice fills redPacketNotifyMsg with one pair of arguments; the sender's
        // notice below fills it with another.
        waitFor("the grabber's notice", () -> shown(activity.getString(R.string.redPacketNotifyMsg, "你", "Ann Lee")) != null);
        // the details right after Bo's login, no wallet screen opened: the details' link opens the wallet on Bo's own USDT, a coin not chosen
        GrabRedPacketDetailActivity grabbed = WalletTesting.open(GrabRedPacketDetailActivity.class, details);
        // A non-null adapter shows the details have loaded before the link is clicked.
        waitFor("the details", () -> ((RecyclerView) grabbed.findViewById(R.id.recycler_view)).getAdapter() != null);
        grabbed.findViewById(R.id.tvSaveSmallMoney).performClick();
        WalletActivity wallet = WalletTesting.open(WalletActivity.class, shadowOf(grabbed).getNextStartedActivity());
        // The wallet is created only after the wallet screen is open; only then is a coin screen
        // awaited.
        WalletTesting.createWallet("bo-pin");
        Intent[] coin = new Intent[1];
        // The array lets the lambda keep the polled intent. getNextStartedActivity consumes it, so
        // the first non-null result must be kept.
        waitFor("the coin", () -> (coin[0] = shadowOf(wallet).getNextStartedActivity()) != null);
        View usdt = WalletTesting.open(WalletCoinDetailActivity.class, coin[0]).getWindow().getDecorView();
        // The shown balance must equal the server's USDT balance for bo, formatted with 8
        // decimals; a float 4.5 shows as 4.50000000.
        assertEquals(String.format("%.8f", server.account(bo.phone).balance("USDT").floatValue()), WalletTesting.text(usdt, R.id.tv_balance));

        // Logging ann back in shows the sender's side of the same grab.
        Screens.logIn(activity, messaging, ann);
        tapRow("Friends");
        waitFor("the sender's notice", () -> shown(activity.getString(R.string.redPacketNotifyMsg, "Bo Chen", "你的")) != null);
    }

    @Test
    public void anExpiredRedPacketShowsTheTimeoutDialog() throws Exception {
        messaging.addMessage(bo.id, ann.id, 0, "Hi");
        Screens.logIn(activity, messaging, ann);
        waitFor("the chat", () -> shown("Bo Chen") != null);
        tapRow("Bo Chen");
        waitFor("the chat", () -> top() instanceof ChatActivity);
        // A direct chat must pass an empty member count.
        String id = sendRedPacketFromTheChat(false, "");
        // Moving initTime back 25 hours, 90,000,000 ms, puts the packet past its expiry without
        // waiting. The test assumes the expiry is shorter than 25 hours.
        server.redPackets.get(id).initTime -= 25 * 3600 * 1000L;

        Screens.logIn(activity, messaging, bo);
        tapRow("Ann Lee");
        waitFor("the red packet", () -> top() instanceof ChatActivity && shown("Happy new year") != null);
        redPacketCell().performClick();
        // The timeout dialog is a fragment, found by its tag in the activity's fragment manager.
        waitFor("the expired dialog", () -> activity.getFragmentManager().findFragmentByTag(TimeoutRedPacketFragment.TAG) != null);
        // No grab was recorded for bo, so the expiry was decided before any grab.
        assertTrue(server.redPackets.get(id).grabOf(bo.phone) == null);
        // The client's own status for the packet must also report the timeout.
        assertEquals(RedPacketManager.GRAB_TIME_OUT, RedPacketManager.get().getRedPacketStatus(id, true));
    }
}
