/*
 * Tests the red-packet flows against the stub server's state. setUp signs in the sponsor, gives it
 * a pay password and 5 EOS, and numbers three members. Every API call goes through ask, which
 * clears one shared reply, runs the call and waits for the registered callback to fill it. status
 * feeds that reply into RedPacketManager to get the constant a chat cell shows, while the server's
 * packets, grabs and balances check the money. The details and history screens are opened as
 * activities from their intents, and tearDown ends them through WalletTesting.closeAll.
 */
package com.dalvonex.tbox.redpacket;

import static com.dalvonex.tbox.wallet.WalletTesting.md5;
import static com.dalvonex.tbox.wallet.WalletTesting.open;
import static com.dalvonex.tbox.wallet.WalletTesting.row;
import static com.dalvonex.tbox.wallet.WalletTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.ui.Screens.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import com.dalvonex.stubserver.RedPacket;
import com.dalvonex.stubserver.State;
import com.dalvonex.tbox.redpacket.activity.GrabRedPacketDetailActivity;
import com.dalvonex.tbox.redpacket.activity.RedPacketHistoryActivity;
import com.dalvonex.tbox.redpacket.api.RedPacketAPICallback;
import com.dalvonex.tbox.redpacket.api.RedPacketAPIManager;
import com.dalvonex.tbox.redpacket.api.entity.GetRedPacketInfoResult;
import com.dalvonex.tbox.redpacket.api.entity.RedPacketType;
import com.dalvonex.tbox.redpacket.api.entity.Result;
import com.dalvonex.tbox.redpacket.api.entity.SendRedPacketResult;
import com.dalvonex.tbox.redpacket.fragment.TimeoutRedPacketFragment;
import com.dalvonex.tbox.redpacket.ui.ChatRedPacketCell;
import com.dalvonex.tbox.wallet.WalletTesting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Screens;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Red packets as a chat drives them: a member asks for a packet's state (RedPacketAPIManager.getRedPacketInfo into
 * RedPacketManager's statuses), grabs it, sees the expired dialog; the details screen a chat opens and the history
 * screen of the chat list's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class GrabRedPacketTest {

    /**
     * The sponsor's phone; as signs it in with user id 4400, and the members with the ids from
     * setUp.
     */
    static final String SPONSOR = "8613844440001";

    /**
     * One slot shared by every callback method. ask clears it before each call, so only one
     * request can be waited for at a time.
     */
    private final AtomicReference<Object> reply = new AtomicReference<>();
    /**
     * Registered in setUp and removed in tearDown; each override only stores its result for ask.
     */
    private final RedPacketAPICallback callback = new RedPacketAPICallback() {
        @Override
        public void onSendRedPacketDirectlyFinish(SendRedPacketResult result) {
            reply.set(result);
        }

        @Override
        public void onGrabRedPacketFinish(Result result) {
            reply.set(result);
        }

        @Override
        public void onGetRedPacketInfoFinish(GetRedPacketInfoResult result, boolean isForDetailRequest, boolean isSingleChat, String redPacketId) {
            reply.set(result);
        }
    };
    private State server;
    /**
     * Maps each member's phone to its user id.
     */
    private final Map<String, Integer> ids = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        server = Screens.signIn(SPONSOR, 4400);
        RedPacketAPIManager.get().registerCallback(callback);
        // The server keeps the MD5 of the pin, and send pays with 123456.
        server.payPasswords.put(SPONSOR, md5("123456"));
        // The balance checks start from 5 EOS: 3.5 after a 1.5 packet, and 5 again after a refund.
        server.account(SPONSOR).balances.put("EOS", new BigDecimal("5"));
        // ids.size() grows as each phone is put, so the three members get 4401, 4402 and 4403 in
        // array order.
        for (String phone : new String[]{"8613844440002", "8613844440003", "8613844440004"}) {
            ids.put(phone, ids.size() + 4401);
        }
    }

    @After
    public void tearDown() throws Exception {
        // Removing the callback from the shared manager keeps it from receiving results in later
        // tests.
        RedPacketAPIManager.get().unregisterCallback(callback);
        WalletTesting.closeAll();
    }

    @SuppressWarnings("unchecked")
    private <T> T ask(Runnable call) throws InterruptedException {
        reply.set(null);
        call.run();
        waitFor("the answer", () -> reply.get() != null);
        return (T) reply.get();
    }

    private void as(String phone) throws Exception {
        // A phone missing from ids unboxes null and throws NullPointerException, so only the
        // sponsor and the three members can be used.
        Screens.signIn(phone, phone.equals(SPONSOR) ? 4400 : ids.get(phone));
    }

    private String send(String sponsor, RedPacketType type, int count, float amount) throws Exception {
        as(sponsor);
        // Pays with the pin stored in setUp, always in EOS with the same greeting. A count of 2
        // with 1.5f makes two shares worth 1.5 EOS in all.
        SendRedPacketResult sent = ask(() -> RedPacketAPIManager.get().sendRedPacketDirectly("123456", type, count, "EOS", amount, "Happy new year"));
        assertEquals(0, sent.getCode());
        // The packet's id is taken from the first entry of the result's data.
        return sent.getData().get(0).getId();
    }

    private GetRedPacketInfoResult info(String id, boolean singleChat) throws InterruptedException {
        return ask(() -> RedPacketAPIManager.get().getRedPacketInfo(id, false, singleChat));
    }

    /** What a chat does on a tap: the packet's state, stored as the status its cell shows. */
    private int status(String id, boolean singleChat) throws InterruptedException {
        // RedPacketManager also keeps the returned constant, and getRedPacketStatus reads it back
        // later.
        return RedPacketManager.get().processOnGetRedPacketInfoFinish(info(id, singleChat), singleChat, id);
    }

    private Result grab(String id) throws InterruptedException {
        return ask(() -> RedPacketAPIManager.get().grabRedPacket(id));
    }

    /** A group packet of 1.5 EOS in 2 random shares, grabbed by the two other members. */
    private String grabbedGroupPacket() throws Exception {
        String id = send(SPONSOR, RedPacketType.RANDOM_TYPE, 2, 1.5f);
        // The two members take both shares, and the second member stays signed in afterwards,
        // which the details test relies on.
        for (String phone : new String[]{"8613844440002", "8613844440003"}) {
            as(phone);
            assertEquals(0, grab(id).getCode());
        }
        return id;
    }

    @Test
    public void membersGrabAGroupPacketOnceEachUntilNoShareIsLeft() throws Exception {
        // The first member's balance before the grab, so the share can be checked as added to it.
        BigDecimal before = server.account("8613844440002").balance("EOS");
        String id = send(SPONSOR, RedPacketType.RANDOM_TYPE, 2, 1.5f);
        as("8613844440002");
        // Before grabbing, the member sees the packet as not finished and not grabbed; after the
        // grab, as not finished but grabbed.
        assertEquals(RedPacketManager.NOT_GRAB_END_NOT_GRAB, status(id, false));
        assertEquals(0, grab(id).getCode());
        assertEquals(RedPacketManager.NOT_GRAB_END_HAS_GRABED, status(id, false));
        // A second grab by the same member is refused by the server.
        Result again = grab(id);
        assertEquals("already grabbed", again.getMsg());

        as("8613844440003");
        assertEquals(0, grab(id).getCode());
        // The second grab takes the last share, so the packet is finished and grabbed by this
        // member.
        assertEquals(RedPacketManager.GRAB_END_HAS_GRABED, status(id, false));
        as("8613844440004");
        assertEquals(RedPacketManager.GRAB_END_NOT_GRAB, status(id, false));
        assertEquals("all grabbed", grab(id).getMsg());
        // The status stored by the last status call stays readable without another request.
        assertEquals(RedPacketManager.GRAB_END_NOT_GRAB, RedPacketManager.get().getRedPacketStatus(id, false));

        RedPacket packet = server.redPackets.get(id);
        BigDecimal first = packet.grabOf("8613844440002").amount;
        BigDecimal second = packet.grabOf("8613844440003").amount;
        // compareTo ignores scale, unlike equals, so a sum of 1.50 still matches 1.5; both random
        // shares must be above zero.
        assertEquals(0, new BigDecimal("1.5").compareTo(first.add(second)));
        assertTrue(first.signum() > 0 && second.signum() > 0);
        assertEquals(0, before.add(first).compareTo(server.account("8613844440002").balance("EOS")));
        // The sponsor paid 1.5 out of 5, leaving 3.5.
        assertEquals(0, new BigDecimal("3.5").compareTo(server.account(SPONSOR).balance("EOS")));
    }

    @Test
    public void aPrivatePacketExpiresAfterADayAndGoesBackToTheSponsor() throws Exception {
        String id = send(SPONSOR, RedPacketType.NORMAL_TYPE, 1, 1f);
        // The sponsor of a private packet sees it waiting to be grabbed, while the member sees it
        // open.
        assertEquals(RedPacketManager.SINGLE_WAITING_GRABING, status(id, true));
        as("8613844440002");
        assertEquals(RedPacketManager.NOT_GRAB_END_NOT_GRAB, status(id, true));

        // 25 hours in milliseconds, 90,000,000, moves the packet's start back past one day; the L
        // makes the product a long.
        server.redPackets.get(id).initTime -= 25 * 60 * 60 * 1000L;
        assertEquals(RedPacketManager.GRAB_TIME_OUT, status(id, true));
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        TimeoutRedPacketFragment.start(chat.getFragmentManager(), id);
        // Idling the main looper runs the fragment transaction, so the dialog can be found by its
        // tag; the second idle runs its removal.
        shadowOf(Looper.getMainLooper()).idle();
        TimeoutRedPacketFragment expired = (TimeoutRedPacketFragment) chat.getFragmentManager().findFragmentByTag(TimeoutRedPacketFragment.TAG);
        assertTrue(expired.getDialog().isShowing());
        expired.getView().findViewById(R.id.iv_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(chat.getFragmentManager().findFragmentByTag(TimeoutRedPacketFragment.TAG));

        // The expired packet cannot be grabbed. The server has refunded the 1 EOS, bringing the
        // sponsor back to 5, with a refund as the latest history entry.
        assertEquals("red packet expired", grab(id).getMsg());
        assertEquals(0, new BigDecimal("5").compareTo(server.account(SPONSOR).balance("EOS")));
        assertEquals("Red packet refund", server.account(SPONSOR).history.get(server.account(SPONSOR).history.size() - 1).infoText);
    }

    @Test
    public void theSponsorSeesAPrivatePacketGrabbedAndAnUnknownOneDoesNotExist() throws Exception {
        String id = send(SPONSOR, RedPacketType.NORMAL_TYPE, 1, 1f);
        as("8613844440002");
        assertEquals(0, grab(id).getCode());
        as(SPONSOR);
        assertEquals(RedPacketManager.SINGLE_HAS_GRABED, status(id, true));

        // An unknown id yields the not-exist status and the toast from the matching string
        // resource.
        assertEquals(RedPacketManager.RED_PACKET_NOT_EXIST, status("no-such-packet", true));
        assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.redPacketNotExist), WalletTesting.lastToast());
        assertEquals("red packet does not exist", grab("no-such-packet").getMsg());
    }

    /** The details as a group chat opens them after a grab or a tap on the packet (ChatActivity). */
    private static GrabRedPacketDetailActivity details(String id) {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        // The bare activity only starts the details intent. open then creates the details activity
        // from that recorded intent.
        GrabRedPacketDetailActivity.start(chat, id, true);
        return open(GrabRedPacketDetailActivity.class, shadowOf(chat).getNextStartedActivity());
    }

    /** The history as the chat list's menu opens it (DialogsActivity). */
    private static RedPacketHistoryActivity history() {
        return open(RedPacketHistoryActivity.class, new Intent(RuntimeEnvironment.getApplication(), RedPacketHistoryActivity.class));
    }

    /**
     * A member's details of a finished random packet: the sponsor, the share, each grab with its amount and the
     * best luck; the menu leads to the history (the link to the wallet on the packet's coin: ChatsTest).
     */
    @Test
    public void theDetailsListTheGrabsAndMarkTheBestLuck() throws Exception {
        // Only the first member gets a profile, so its row shows the profile name, while the
        // second member's row falls back to the phone.
        server.profiles.put("8613844440002", new HashMap<>(Map.of("userName", "Li Lei", "avatar", "http://img.example/li.png")));
        String id = grabbedGroupPacket();
        // grabbedGroupPacket leaves the second member signed in, so the details are that member's
        // view of the packet.
        GrabRedPacketDetailActivity details = details(id);
        RecyclerListView list = details.findViewById(R.id.recycler_view);
        waitFor("the details", () -> list.getAdapter() != null);
        View screen = details.getWindow().getDecorView();
        RedPacket packet = server.redPackets.get(id);
        assertEquals(SPONSOR + "'s EOS red packet", text(screen, R.id.tv_user_name));
        assertEquals("Happy new year", text(screen, R.id.tv_packet_desc));
        // The got amount is the signed-in member's share as a float, with EOS appended and no
        // space.
        assertEquals(packet.grabOf("8613844440003").amount.floatValue() + "EOS", text(screen, R.id.tv_got_num));
        assertTrue(text(screen, R.id.tv_detail).startsWith("2 red packets, all grabbed in "));
        // The best luck goes to the larger of the two grabs, and to row 0 on a tie.
        int best = packet.grabs.get(0).amount.compareTo(packet.grabs.get(1).amount) >= 0 ? 0 : 1;
        assertEquals("Li Lei", text(row(list, 0), R.id.tv_user_name));
        assertEquals("8613844440003", text(row(list, 1), R.id.tv_user_name));
        assertEquals(String.valueOf(packet.grabs.get(1).amount.floatValue()), text(row(list, 1), R.id.tv_num));
        assertEquals(View.VISIBLE, row(list, best).findViewById(R.id.tv_winner).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 1 - best).findViewById(R.id.tv_winner).getVisibility());
        // The profile's avatar also comes back in the grab data of the packet info.
        assertEquals("http://img.example/li.png", info(id, false).data.get(0).getAvatar());

        // The record menu item starts the history activity.
        shadowOf(details).clickMenuItem(R.id.action_record);
        assertEquals(RedPacketHistoryActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    /** A chat's packet message from a sender; 0 is none: not a user, not a post. */
    private static MessageObject packetMessage(int fromId) {
        TLRPC.Message message = new TLRPC.Message();
        // The channel peer makes it a channel message. The text is a packet link followed by a
        // Base64 payload without line wraps, which the cell reads.
        message.from_id = fromId;
        message.to_id = new TLRPC.TL_peerChannel();
        message.to_id.channel_id = 5;
        message.message = "http://redpacket.example/hongbao/?app#/id/p1?"
                + Base64.encodeToString("p1;x;Bo;8613844440002;Happy new year".getBytes(), Base64.NO_WRAP);
        return new MessageObject(message);
    }

    /** A cell reused for a packet whose sender is no user: a tap on its avatar names nobody. */
    @Test
    public void aReusedCellForgetsThePreviousSender() {
        TLRPC.User bo = new TLRPC.User();
        bo.id = 4401;
        bo.first_name = "Bo";
        MessagesController.getInstance().putUser(bo, false);
        // A user with the id of the first message is put into the controller, so that message has
        // a known sender.
        ChatRedPacketCell cell = new ChatRedPacketCell(RuntimeEnvironment.getApplication(), false);
        AtomicReference<Object> pressed = new AtomicReference<>();
        cell.setDelegate((c, user) -> pressed.set(user == null ? "nobody" : user));
        // The first message binds the known sender, and the second rebinds the same cell to a
        // message without one; the tap must reflect only the second.
        cell.setRedPacketMsg(packetMessage(4401));
        cell.setRedPacketMsg(packetMessage(0));
        // Measuring at an exact width of 1080 with a free height, then laying out at the measured
        // height, gives the cell a size so the touch at (5, 5) lands inside it.
        cell.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        cell.layout(0, 0, 1080, cell.getMeasuredHeight());
        cell.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        cell.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        // The delegate maps a null user to nobody, so a sender left over from the first message
        // would fail here.
        assertEquals("nobody", pressed.get());
    }

    /** The year's packets received, then sent, with their totals; another year lists its own. */
    @Test
    public void theHistoryListsTheYearsPacketsReceivedAndSent() throws Exception {
        String member = "8613844440004";
        // The sponsor's random packet gives the third member one received packet this year.
        String id = send(SPONSOR, RedPacketType.RANDOM_TYPE, 2, 1.5f);
        as(member);
        assertEquals(0, grab(id).getCode());
        // The member needs its own pay password and balance before it can send.
        server.payPasswords.put(member, md5("123456"));
        server.account(member).balances.put("EOS", new BigDecimal("5"));
        send(member, RedPacketType.NORMAL_TYPE, 1, 2f);
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        // The 0.5 EOS packet is moved to a year ago, so this year's sent list holds only the 2 EOS
        // one.
        server.redPackets.get(send(member, RedPacketType.NORMAL_TYPE, 1, 0.5f)).initTime = lastYear.getTimeInMillis();

        RedPacketHistoryActivity history = history();
        View screen = history.getWindow().getDecorView();
        RecyclerListView list = history.findViewById(R.id.recycler_view);
        waitFor("the packets received", () -> "1 red packets received".equals(text(screen, R.id.tv_red_packet_num)));
        assertEquals(history.getString(R.string.receiveRedpacket), history.getTitle().toString());
        assertEquals(SPONSOR, text(row(list, 0), R.id.tv_user_name));
        // The received row's amount has a space before EOS, unlike the got amount on the details
        // screen.
        assertEquals(server.redPackets.get(id).grabOf(member).amount.floatValue() + " EOS", text(row(list, 0), R.id.tv_num));

        shadowOf(history).clickMenuItem(R.id.send);
        waitFor("the packets sent", () -> "1 red packets sent".equals(text(screen, R.id.tv_red_packet_num)));
        assertEquals(history.getString(R.string.sendRedpacket), history.getTitle().toString());
        assertEquals(history.getString(R.string.normalRedPacket), text(row(list, 0), R.id.tv_user_name));
        assertEquals("2.0 EOS", text(row(list, 0), R.id.tv_num));
        // No one has grabbed the member's single-share packet.
        assertEquals("0/1 grabbed", text(row(list, 0), R.id.tv_grab_num));

        screen.findViewById(R.id.tv_select_year).performClick();
        // Item 1 of the year dialog is taken to be the previous year, which the label check below
        // confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(String.valueOf(lastYear.get(Calendar.YEAR)), text(screen, R.id.tv_select_year));
        waitFor("last year's packet", () -> "0.5 EOS".equals(text(row(list, 0), R.id.tv_num)));
        // Last year's list also counts one packet, the 0.5 EOS one.
        assertEquals("1 red packets sent", text(screen, R.id.tv_red_packet_num));
    }

    /** What the two screens show when a packet does not exist, and when the server fails the details or the history. */
    @Test
    public void theDetailsAndTheHistoryShowWhatWentWrong() throws Exception {
        as("8613844440002");
        GrabRedPacketDetailActivity missing = details("no-such-packet");
        // The loading view turning invisible marks the end of the request.
        waitFor("the answer", () -> missing.findViewById(R.id.loading).getVisibility() == View.INVISIBLE);
        assertEquals(missing.getString(R.string.redPacketNotExist), WalletTesting.lastToast());
        // Without a packet, the list never gets an adapter.
        assertNull(((RecyclerListView) missing.findViewById(R.id.recycler_view)).getAdapter());

        server.outages.add("getRedEnvelops");
        server.outages.add("getActionHistory");
        try {
            details("no-such-packet");
            // String.valueOf turns a missing toast into a string, so contains does not throw. The
            // toast of the failed request names its endpoint.
            waitFor("the failed details", () -> String.valueOf(WalletTesting.lastToast()).contains("service unavailable: getRedEnvelops"));
            RedPacketHistoryActivity history = history();
            waitFor("the failed history", () -> String.valueOf(WalletTesting.lastToast()).contains("service unavailable: getActionHistory"));
            assertEquals(View.INVISIBLE, history.findViewById(R.id.loading).getVisibility());
            // After a failed history request, the count label stays empty.
            assertEquals("", text(history.getWindow().getDecorView(), R.id.tv_red_packet_num));
        } finally {
            // Both outages are removed even when a wait fails.
            server.outages.remove("getRedEnvelops");
            server.outages.remove("getActionHistory");
        }
    }
}
