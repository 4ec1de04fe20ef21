/*
 * Runs the launcher against a replacement server started before each test and follows two
 * journeys. A guest uses the guest chats tab, which is checked against the hot groups in the
 * server's data and refreshed after the test edits that data. A new account logs in for the first
 * time and goes through the guide. That journey reads the pick back from shared preferences, the
 * phase from UserPhaseData and the server's phases map, and the launch event from the server's
 * events list. It then logs in again after the local phase was cleared.
 */
package com.dalvonex.tbox.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.telegram.ui.Screens.find;
import static org.telegram.ui.Screens.stack;
import static org.telegram.ui.Screens.waitFor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalvonex.stubserver.MessagingState;
import com.dalvonex.stubserver.ReplacementServer;
import com.dalvonex.stubserver.State;
import com.dalvonex.tbox.login.LoginActivityEx;
import com.dalvonex.tbox.ui.widget.TabView;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.DialogsActivity;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.Screens;

import java.util.Map;

/**
 * The guest chats tab and the first-run guide, from the launcher against the replacement servers: the guest chats
 * tab of a user who is not activated (the hot groups' latest messages, refreshed when it comes back into view) sends
 * every action to the login; a first login shows the first-run guide, whose pick is kept, reported (with the launch
 * event of the usage statistics) and opens the chats; a login on a device without the phase takes the server's.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    private State server;
    private ActivityController<LaunchActivity> controller;
    private LaunchActivity activity;

    @Before
    public void launch() throws Exception {
        server = ReplacementServer.start(RuntimeEnvironment.getApplication());
        controller = Screens.launch();
        activity = controller.get();
    }

    @After
    public void close() {
        controller.destroy();
    }

    private BaseFragment top() {
        return Screens.top(activity);
    }

    private TextView shown(String text) {
        return Screens.shown(activity, text);
    }

    @Test
    public void aGuestSeesTheHotGroupsLatestMessagesAndATapLeadsToTheLogin() throws Exception {
        // The launcher opens a guest on SimulationPageActivity, with the bottom tabs shown.
        assertTrue(top() instanceof SimulationPageActivity);
        assertTrue(top().canShowBottomTabLayout());
        waitFor("the hot groups", () -> shown("Ethereum Builders") != null);
        // newest group first, its latest message by its sender, and the unread counts (data.json's hotGroups)
        RecyclerView list = find(activity.getWindow().getDecorView(), RecyclerView.class).get(0);
        assertEquals(3, list.getAdapter().getItemCount());
        assertNotNull(shown("Erin：Gas fees are low this morning"));
        assertNotNull(shown("carol：Anyone watching the funding rates?"));
        // "3" is an unread count on a row, the same count the feed gives Bitcoin Talk in
        // GuideAPIManagerTest.
        assertNotNull(shown("3"));
        TextView dot = find(activity.getWindow().getDecorView(), TabView.class).get(0).findViewById(R.id.tvRedDot);
        assertEquals(View.VISIBLE, dot.getVisibility());
        // The first tab's red dot shows the feed's total unread count of 6.
        assertEquals("6", dot.getText().toString());

        // a new message shows once the page comes back into view: its tab tapped again, or the app resumed
        JsonArray messages = server.data.getAsJsonArray("hotGroups").get(0).getAsJsonObject().getAsJsonArray("messages");
        try {
            // The new message is appended at index 3, which the later get(3) and remove(3) rely
            // on.
            messages.add(JsonParser.parseString("{\"msg_id\": 44, \"name\": \"Frank\", \"username\": \"\", \"message\": \"Breakout!\", \"date\": 1717210000}"));
            find(activity.getWindow().getDecorView(), TabView.class).get(1).performClick();
            // Leaving for the second tab and tapping the first one again counts as the page coming
            // back into view.
            find(activity.getWindow().getDecorView(), TabView.class).get(0).performClick();
            waitFor("the new message", () -> shown("Frank：Breakout!") != null);
            // The same message is edited in place, so only the refresh on resume can show the new
            // text.
            messages.get(3).getAsJsonObject().addProperty("message", "Pullback");
            controller.pause().resume();
            waitFor("the newer message", () -> shown("Frank：Pullback") != null);
        } finally {
            // The added message is removed in finally, so the group keeps its original messages
            // even if a wait fails.
            messages.remove(3);
        }

        Screens.tapRow(activity, "Bitcoin Talk");
        waitFor("the login screen", () -> top() instanceof LoginActivityEx);
        activity.onBackPressed();
        assertTrue(top() instanceof SimulationPageActivity);
        shown(activity.getString(R.string.searchGroup)).performClick();
        // The search entry also leads a guest to the login.
        waitFor("the login screen", () -> top() instanceof LoginActivityEx);
    }

    @Test
    public void aFirstLoginShowsTheGuideWhosePickIsKeptReportedAndOpensTheChats() throws Exception {
        // The seven digits come from the clock, making a new first login each run; for example
        // nanoTime 123456789012345 gives 123456789012, and % 10000000 leaves 6789012, so the phone
        // is "15556789012".
        String phone = String.format("1555%07d", System.nanoTime() / 1000 % 10000000);
        MessagingState.Account account = server.messaging.addAccount(phone, "Gus", "Hale", null, null, null);
        Screens.logOut(activity, false);
        Screens.enterCode(activity, server.messaging, account.phone.substring(1), account.phone);
        waitFor("the guide", () -> top() instanceof GuideFirstActivity);
        // The guide opens with rb_new already selected.
        assertTrue(activity.findViewById(R.id.rb_new).isSelected());

        activity.findViewById(R.id.rb_god).performClick();
        assertTrue(activity.findViewById(R.id.rb_god).isSelected() && !activity.findViewById(R.id.rb_new).isSelected());
        activity.findViewById(R.id.btn_goto_tbox).performClick();
        // Going on from the guide shows the chats with the bottom tabs, and the guide is not left
        // on the stack.
        assertTrue(top() instanceof DialogsActivity);
        assertTrue(top().canShowBottomTabLayout());
        assertEquals(1, stack(activity).fragmentsStack.size());
        // The pick is stored as LEVEL_GOD under "knownledgelevel" in "mainconfig"; -1 would mean
        // nothing was stored.
        assertEquals(GuideFirstActivity.LEVEL_GOD,
                activity.getSharedPreferences("mainconfig", Context.MODE_PRIVATE).getInt("knownledgelevel", -1));
        // the phase goes to the server and, once it answers, is kept for the account
        waitFor("the kept phase", () -> UserPhaseData.getPhase(phone) == UserPhaseData.PHASE_TWO);
        // The server keeps the phase under the account's phone.
        assertEquals(Integer.valueOf(UserPhaseData.PHASE_TWO), server.phases.get(phone));
        waitFor("the launch event", () -> launchEvent(phone) != null);
        // The first launch event found for the phone carries this type.
        assertEquals("android_tbox_launch_guanwang", launchEvent(phone).get("type"));

        // the next login, on a device that knows no phase of the account, keeps the server's and goes to the chats
        UserPhaseData.savePhase(phone, UserPhaseData.PHASE_NO_SET);
        Screens.logOut(activity, true);
        Screens.enterCode(activity, server.messaging, account.phone.substring(1), account.phone);
        // With no local phase, the login fetches the server's and stores it locally.
        waitFor("the server's phase", () -> UserPhaseData.getPhase(phone) == UserPhaseData.PHASE_TWO);
        assertTrue(top() instanceof DialogsActivity);
        // The guide is skipped this time, and the chats are the only screen on the stack.
        assertEquals(1, stack(activity).fragmentsStack.size());
    }

    /**
     * Gives the first event with the phone and a type starting with android_tbox_launch, or null
     * while none is reported, which keeps the caller's wait polling.
     */
    private Map<String, String> launchEvent(String phone) {
        for (Map<String, String> event : server.events) {
            if (phone.equals(event.get("phone_num")) && event.get("type").startsWith("android_tbox_launch")) {
                return event;
            }
        }
        return null;
    }
}
