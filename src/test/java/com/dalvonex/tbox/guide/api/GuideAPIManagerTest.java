/*
 * Calls GuideAPIManager directly against a replacement server started before each test. One
 * callback, registered in setup and removed in teardown, stores whatever answer arrives in a
 * single slot. await waits for that slot, casts the answer to the type the caller names and
 * empties the slot, so each call needs exactly one await. The hot-group refresh takes its own
 * callback on each call instead, and both its answer and its error arrive there.
 */
package com.dalvonex.tbox.guide.api;

import static org.junit.Assert.assertEquals;
import static org.telegram.ui.Screens.waitFor;

import com.dalvonex.stubserver.ReplacementServer;
import com.dalvonex.stubserver.State;
import com.dalvonex.tbox.contact.api.entity.Result;
import com.dalvonex.tbox.guide.UserPhaseData;
import com.dalvonex.tbox.guide.api.entity.GroupMsgInfo;
import com.dalvonex.tbox.guide.api.entity.GroupNewMsgCountInfo;
import com.dalvonex.tbox.guide.api.entity.ProxyInfoListResult;
import com.dalvonex.tbox.guide.api.entity.UserPhaseResult;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.ui.Screens;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The guide API (ApplicationLoader initialises it) against the replacement server: the guest chat list's hot-group
 * feed and its refresh (the guest chats tab's data), the guide phase, the proxy list.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideAPIManagerTest {

    private State server;
    /**
     * This slot is shared by every answer the registered callback receives, whatever its type.
     */
    private final AtomicReference<Object> answer = new AtomicReference<>();
    private final GuideAPICallback callback = new GuideAPICallback() {
        @Override
        public void onGetGroupHotListDataFinish(GroupNewMsgCountInfo hotList) {
            answer.set(hotList);
        }

        @Override
        public void onSetUserPhaseFinish(Result result, String userId, int phase) {
            answer.set(result);
        }

        @Override
        public void onGetUserPhaseFinish(UserPhaseResult result, String userId) {
            answer.set(result);
        }

        @Override
        public void onGetProxyInfoListFinish(ProxyInfoListResult result) {
            answer.set(result);
        }
    };

    @Before
    public void start() throws Exception {
        server = ReplacementServer.start(RuntimeEnvironment.getApplication());
        GuideAPIManager.getInstance().registerCallback(callback);
    }

    @After
    public void stop() {
        GuideAPIManager.getInstance().unregisterCallback(callback);
    }

    @Test
    public void theGuestFeedListsTheHotGroupsNewestFirstAndItsRefreshCountsNewerMessages() throws Exception {
        GuideAPIManager.getInstance().getGroupHotListData(System.currentTimeMillis());
        GroupNewMsgCountInfo feed = await();

        // Code 0 marks success, and the feed's total unread count is 6, the same number the guest
        // tab's red dot shows.
        assertEquals(0, feed.getCode());
        assertEquals(6, feed.getUnread_count());
        List<GroupMsgInfo> rows = feed.getData();
        // Groups come newest first: 1002, then 1001, then 1003.
        assertEquals(Arrays.asList(1002, 1001, 1003), Arrays.asList(rows.get(0).getChannel_id(),
                rows.get(1).getChannel_id(), rows.get(2).getChannel_id()));
        GroupMsgInfo bitcoin = rows.get(1);
        assertEquals("Bitcoin Talk", bitcoin.getTitle());
        assertEquals(43, bitcoin.getMsg_id());
        assertEquals("carol", bitcoin.getUsername());
        assertEquals("Anyone watching the funding rates?", bitcoin.getMessage());
        assertEquals(1717207200L, bitcoin.getDate());
        assertEquals(3, bitcoin.getUnread_count());

        // the refresh SimulationPageActivity sends with the ids it shows: here two Bitcoin Talk messages are newer
        AtomicReference<GroupNewMsgCountInfo> refresh = new AtomicReference<>();
        // Bitcoin Talk's latest message is 43, so with 41 shown, 42 and 43 are newer: 2. Channel
        // 1002 with 18 shown has no newer message.
        GuideAPIManager.getInstance().getGroupNewMsgData(Arrays.asList(1001, 1002), Arrays.asList(41, 18),
                new GuideAPICallback() {
                    @Override
                    public void onGetGroupNewMsgDataFinish(GroupNewMsgCountInfo newMsg) {
                        refresh.set(newMsg);
                    }
                });
        waitFor("the refreshed messages", () -> refresh.get() != null);
        assertEquals(2, refresh.get().getUnread_count());
        // The refresh lists 1002 first and 1001 second, the feed's newest-first order, so the two
        // unread counts sit at indexes 1 and 0.
        assertEquals(1001, refresh.get().getData().get(1).getChannel_id());
        assertEquals(2, refresh.get().getData().get(1).getUnread_count());
        assertEquals(0, refresh.get().getData().get(0).getUnread_count());

        // an answer that does not read reaches the refresh's own callback
        JsonObject group = server.data.getAsJsonArray("hotGroups").get(0).getAsJsonObject();
        JsonElement title = group.get("title");
        AtomicReference<String> error = new AtomicReference<>();
        try {
            // An object where the title text belongs makes the answer fail to parse, which reaches
            // onError of the callback passed with the call.
            group.add("title", new JsonObject());
            GuideAPIManager.getInstance().getGroupNewMsgData(Arrays.asList(1001, 1002), Arrays.asList(41, 18),
                    new GuideAPICallback() {
                        @Override
                        public void onError(int code, String msg) {
                            error.set(msg);
                        }
                    });
            waitFor("the refresh's error", () -> error.get() != null);
        } finally {
            // The original title is put back in finally, so later reads of the data see it
            // unchanged.
            group.add("title", title);
        }
    }

    @Test
    public void thePhaseIsKeptPerPhoneAndTheProxyListIsServed() throws Exception {
        // without a signed-in user there is no phone to keep the phase under
        GuideAPIManager.getInstance().setUserPhase(UserPhaseData.PHASE_TWO);
        Result refused = await();
        // Code 1 is the refusal given when no phone is known.
        assertEquals(1, refused.getCode());

        Screens.signIn("8613800000011", 11);
        GuideAPIManager.getInstance().setUserPhase(UserPhaseData.PHASE_TWO);
        assertEquals(0, this.<Result>await().getCode());
        // The server keeps the phase under the signed-in phone.
        assertEquals(Integer.valueOf(2), server.phases.get("8613800000011"));
        GuideAPIManager.getInstance().getUserPhase();
        // getUserPhase gives back the phase just set.
        assertEquals(2, this.<UserPhaseResult>await().getPhase());

        GuideAPIManager.getInstance().getProxyInfoList();
        ProxyInfoListResult proxies = await();
        assertEquals("127.0.0.1", proxies.getData().get(0).getHost());
        assertEquals(8388, proxies.getData().get(0).getPort());
    }

    @SuppressWarnings("unchecked")
    private <T> T await() throws InterruptedException {
        waitFor("the answer", () -> answer.get() != null);
        T result = (T) answer.get();
        // Emptying the slot makes the next await wait for a new answer instead of returning this
        // one again.
        answer.set(null);
        return result;
    }
}
