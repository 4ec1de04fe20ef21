package com.dalvonex.tbox.redpacket;

import static com.dalvonex.tbox.wallet.WalletTesting.await;
import static com.dalvonex.tbox.wallet.WalletTesting.md5;
import static com.dalvonex.tbox.wallet.WalletTesting.row;
import static com.dalvonex.tbox.wallet.WalletTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.dalvonex.stubserver.RedPacket;
import com.dalvonex.stubserver.State;
import com.dalvonex.tbox.redpacket.adapter.GrabRedPacketDetailAdapter;
import com.dalvonex.tbox.redpacket.adapter.GrabRedPacketHistoryAdapter;
import com.dalvonex.tbox.redpacket.api.RedPacketAPICallback;
import com.dalvonex.tbox.redpacket.api.RedPacketAPIManager;
import com.dalvonex.tbox.redpacket.api.entity.GetRedPacketHistoryResult;
import com.dalvonex.tbox.redpacket.api.entity.GetRedPacketInfoResult;
import com.dalvonex.tbox.redpacket.api.entity.RedPacketType;
import com.dalvonex.tbox.redpacket.api.entity.Result;
import com.dalvonex.tbox.redpacket.api.entity.SendRedPacketResult;
import com.dalvonex.tbox.redpacket.fragment.TimeoutRedPacketFragment;
import com.dalvonex.tbox.wallet.WalletTesting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.R;
import org.telegram.ui.Components.RecyclerListView;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * J20 to J22 as a chat drives them (the chat itself comes later): a member asks for a packet's state
 * (RedPacketAPIManager.getRedPacketInfo into RedPacketManager's statuses), grabs it, sees the expired dialog; the
 * details and the history lists.
 */
@RunWith(RobolectricTestRunner.class)
public class GrabRedPacketTest {

    static final String SPONSOR = "8613844440001";

    private final AtomicReference<Object> reply = new AtomicReference<>();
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
        public void onGetRedPacketInfoFinish(GetRedPacketInfoResult result, boolean isOk, boolean checkSponsor, String id) {
            reply.set(result);
        }

        @Override
        public void onGetRedPacketHistoryFinish(GetRedPacketHistoryResult result) {
            reply.set(result);
        }
    };
    private State server;
    private final Map<String, Integer> ids = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        server = WalletTesting.signIn(SPONSOR, 4400);
        RedPacketAPIManager.get().registerCallback(callback);
        server.payPasswords.put(SPONSOR, md5("123456"));
        server.account(SPONSOR).balances.put("EOS", new BigDecimal("5"));
        for (String phone : new String[]{"8613844440002", "8613844440003", "8613844440004"}) {
            ids.put(phone, ids.size() + 4401);
        }
    }

    @After
    public void tearDown() {
        RedPacketAPIManager.get().unregisterCallback(callback);
    }

    @SuppressWarnings("unchecked")
    private <T> T ask(Runnable call) throws InterruptedException {
        reply.set(null);
        call.run();
        await("the answer", () -> reply.get() != null);
        return (T) reply.get();
    }

    private void as(String phone) throws Exception {
        WalletTesting.signIn(phone, phone.equals(SPONSOR) ? 4400 : ids.get(phone));
    }

    private String send(RedPacketType type, int count, float amount) throws Exception {
        as(SPONSOR);
        SendRedPacketResult sent = ask(() -> RedPacketAPIManager.get().sendRedPacketDirectly("123456", type, count, "EOS", amount, "Happy new year"));
        assertEquals(0, sent.getCode());
        return sent.getData().get(0).getId();
    }

    private GetRedPacketInfoResult info(String id, boolean singleChat) throws InterruptedException {
        return ask(() -> RedPacketAPIManager.get().getRedPacketInfo(id, false, singleChat));
    }

    /** What a chat does on a tap: the packet's state, stored as the status its cell shows. */
    private int status(String id, boolean singleChat) throws InterruptedException {
        return RedPacketManager.get().processOnGetRedPacketInfoFinish(info(id, singleChat), singleChat, id);
    }

    private Result grab(String id) throws InterruptedException {
        return ask(() -> RedPacketAPIManager.get().grabRedPacket(id));
    }

    /** A group packet of 1.5 EOS in 2 random shares, grabbed by the two other members. */
    private String grabbedGroupPacket() throws Exception {
        String id = send(RedPacketType.RANDOM_TYPE, 2, 1.5f);
        for (String phone : new String[]{"8613844440002", "8613844440003"}) {
            as(phone);
            assertEquals(0, grab(id).getCode());
        }
        return id;
    }

    @Test
    public void membersGrabAGroupPacketOnceEachUntilNoShareIsLeft() throws Exception {
        BigDecimal before = server.account("8613844440002").balance("EOS");
        String id = send(RedPacketType.RANDOM_TYPE, 2, 1.5f);
        as("8613844440002");
        assertEquals(RedPacketManager.NOT_GRAB_END_NOT_GRAB, status(id, false));
        assertEquals(0, grab(id).getCode());
        assertEquals(RedPacketManager.NOT_GRAB_END_HAS_GRABED, status(id, false));
        Result again = grab(id);
        assertEquals("already grabbed", again.getMsg());

        as("8613844440003");
        assertEquals(0, grab(id).getCode());
        assertEquals(RedPacketManager.GRAB_END_HAS_GRABED, status(id, false));
        as("8613844440004");
        assertEquals(RedPacketManager.GRAB_END_NOT_GRAB, status(id, false));
        assertEquals("all grabbed", grab(id).getMsg());
        assertEquals(RedPacketManager.GRAB_END_NOT_GRAB, RedPacketManager.get().getRedPacketStatus(id, false));

        RedPacket packet = server.redPackets.get(id);
        BigDecimal first = packet.grabOf("8613844440002").amount;
        BigDecimal second = packet.grabOf("8613844440003").amount;
        assertEquals(0, new BigDecimal("1.5").compareTo(first.add(second)));
        assertTrue(first.signum() > 0 && second.signum() > 0);
        assertEquals(0, before.add(first).compareTo(server.account("8613844440002").balance("EOS")));
        assertEquals(0, new BigDecimal("3.5").compareTo(server.account(SPONSOR).balance("EOS")));
    }

    @Test
    public void aPrivatePacketExpiresAfterADayAndGoesBackToTheSponsor() throws Exception {
        String id = send(RedPacketType.NORMAL_TYPE, 1, 1f);
        assertEquals(RedPacketManager.SINGLE_WAITING_GRABING, status(id, true));
        as("8613844440002");
        assertEquals(RedPacketManager.NOT_GRAB_END_NOT_GRAB, status(id, true));

        server.redPackets.get(id).initTime -= 25 * 60 * 60 * 1000L;
        assertEquals(RedPacketManager.GRAB_TIME_OUT, status(id, true));
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        TimeoutRedPacketFragment.start(chat.getFragmentManager(), id);
        shadowOf(Looper.getMainLooper()).idle();
        TimeoutRedPacketFragment expired = (TimeoutRedPacketFragment) chat.getFragmentManager().findFragmentByTag(TimeoutRedPacketFragment.TAG);
        assertTrue(expired.getDialog().isShowing());
        expired.getView().findViewById(R.id.iv_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(chat.getFragmentManager().findFragmentByTag(TimeoutRedPacketFragment.TAG));

        assertEquals("red packet expired", grab(id).getMsg());
        assertEquals(0, new BigDecimal("5").compareTo(server.account(SPONSOR).balance("EOS")));
        assertEquals("Red packet refund", server.account(SPONSOR).history.get(server.account(SPONSOR).history.size() - 1).infoText);
    }

    @Test
    public void theSponsorSeesAPrivatePacketGrabbedAndAnUnknownOneDoesNotExist() throws Exception {
        String id = send(RedPacketType.NORMAL_TYPE, 1, 1f);
        as("8613844440002");
        assertEquals(0, grab(id).getCode());
        as(SPONSOR);
        assertEquals(RedPacketManager.SINGLE_HAS_GRABED, status(id, true));

        assertEquals(RedPacketManager.RED_PACKET_NOT_EXIST, status("no-such-packet", true));
        assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.redPacketNotExist), WalletTesting.lastToast());
        assertEquals("red packet does not exist", grab("no-such-packet").getMsg());
    }

    /** J21: the details list each grab with its share; a finished random packet marks the largest share. */
    @Test
    public void theDetailsListTheGrabsAndMarkTheBestLuck() throws Exception {
        server.profiles.put("8613844440002", new HashMap<>(Map.of("userName", "Li Lei", "avatar", "")));
        String id = grabbedGroupPacket();
        GetRedPacketInfoResult result = info(id, false);
        RedPacket packet = server.redPackets.get(id);
        assertEquals(1, result.envelopeStatus);
        assertEquals(1.5f, result.bitcoinRobedNum, 0.0001f);
        assertEquals(packet.grabOf("8613844440003").amount.floatValue(), result.myRobAction.getBitcoinCount(), 0f);

        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerListView list = new RecyclerListView(chat);
        list.setLayoutManager(new org.telegram.messenger.support.widget.LinearLayoutManager(chat));
        list.setAdapter(new GrabRedPacketDetailAdapter(result.data, result.redEnvelop.getRobType().equals("random"),
                result.redEnvelop.getRobberTotal() == result.data.size()));
        int best = packet.grabs.get(0).amount.compareTo(packet.grabs.get(1).amount) >= 0 ? 0 : 1;
        assertEquals("Li Lei", text(row(list, 0), R.id.tv_user_name));
        assertEquals("8613844440003", text(row(list, 1), R.id.tv_user_name));
        assertEquals(String.valueOf(packet.grabs.get(1).amount.floatValue()), text(row(list, 1), R.id.tv_num));
        assertEquals(View.VISIBLE, row(list, best).findViewById(R.id.tv_winner).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 1 - best).findViewById(R.id.tv_winner).getVisibility());
    }

    /** J22: the history of a year lists the packets sent and the packets grabbed. */
    @Test
    public void theHistoryListsThePacketsSentAndGrabbedInAYear() throws Exception {
        String id = grabbedGroupPacket();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        as(SPONSOR);
        GetRedPacketHistoryResult sent = ask(() -> RedPacketAPIManager.get().getRedPacketHistory(year, "sendRedEnvelops"));
        assertEquals(1, sent.totalNum);
        GetRedPacketHistoryResult lastYear = ask(() -> RedPacketAPIManager.get().getRedPacketHistory(year - 1, "sendRedEnvelops"));
        assertEquals(0, lastYear.totalNum);

        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerListView list = new RecyclerListView(screen);
        list.setLayoutManager(new org.telegram.messenger.support.widget.LinearLayoutManager(screen));
        list.setAdapter(new GrabRedPacketHistoryAdapter(sent.data, 0));
        assertEquals(screen.getString(R.string.randomRedPacket), text(row(list, 0), R.id.tv_user_name));
        assertEquals("1.5 EOS", text(row(list, 0), R.id.tv_num));
        assertEquals("2/2 grabbed", text(row(list, 0), R.id.tv_grab_num));

        as("8613844440003");
        GetRedPacketHistoryResult grabbed = ask(() -> RedPacketAPIManager.get().getRedPacketHistory(year, "rob"));
        assertEquals(1, grabbed.totalNum);
        list.setAdapter(new GrabRedPacketHistoryAdapter(grabbed.data, 1));
        assertEquals(SPONSOR, text(row(list, 0), R.id.tv_user_name));
        assertEquals(server.redPackets.get(id).grabs.get(1).amount.floatValue() + " EOS", text(row(list, 0), R.id.tv_num));
    }
}
