package com.dalvonex.tbox.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.telegram.ui.Screens.find;
import static org.telegram.ui.Screens.stack;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvonex.stubserver.MessagingState;
import com.dalvonex.stubserver.ReplacementServer;
import com.dalvonex.stubserver.State;
import com.dalvonex.tbox.login.LoginActivityEx;
import com.dalvonex.tbox.ui.widget.TabView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.DialogsActivity;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.Screens;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * J06 and J05 from the launcher, against the replacement servers: the guest chats tab of a user who is not
 * activated (the hot groups' latest messages) sends every action to the login; a first login shows the first-run
 * guide, whose pick is kept, reported (with J47's launch event) and opens the chats.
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

    /** Runs the main thread, its clock going on, until the condition holds; ten seconds at most. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private BaseFragment top() {
        return stack(activity).getLastFragment();
    }

    private TextView shown(String text) {
        for (TextView view : find(activity.getWindow().getDecorView(), TextView.class)) {
            if (view.isShown() && view.getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    /** The login screen, filled in with the account's number and the code its SMS brings. */
    private void logIn(MessagingState.Account account) throws InterruptedException {
        waitFor(() -> top() instanceof LoginActivityEx && activity.findViewById(R.id.login_phone) != null);
        ((EditText) activity.findViewById(R.id.login_phone)).setText(account.phone.substring(1));
        activity.findViewById(R.id.login_get_code).performClick();
        // the SMS came and the client has the server's answer (the button counts down)
        waitFor(() -> server.messaging.lastSms(account.phone) != null && !activity.getString(R.string.GetCode)
                .equals(((TextView) activity.findViewById(R.id.login_get_code)).getText().toString()));
        ((EditText) activity.findViewById(R.id.login_code)).setText(server.messaging.lastSms(account.phone));
        activity.findViewById(R.id.login_next).performClick();
    }

    @Test
    public void aGuestSeesTheHotGroupsLatestMessagesAndATapLeadsToTheLogin() throws Exception {
        assertTrue(top() instanceof SimulationPageActivity);
        assertTrue(top().canShowBottomTabLayout());
        waitFor(() -> shown("Ethereum Builders") != null);
        // newest group first, its latest message by its sender, and the unread counts (data.json's hotGroups)
        RecyclerView list = find(activity.getWindow().getDecorView(), RecyclerView.class).get(0);
        assertEquals(3, list.getAdapter().getItemCount());
        assertNotNull(shown("Erin：Gas fees are low this morning"));
        assertNotNull(shown("carol：Anyone watching the funding rates?"));
        assertNotNull(shown("3"));
        TextView dot = find(activity.getWindow().getDecorView(), TabView.class).get(0).findViewById(R.id.tvRedDot);
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertEquals("6", dot.getText().toString());

        View row = shown("Bitcoin Talk");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        waitFor(() -> top() instanceof LoginActivityEx);
        activity.onBackPressed();
        assertTrue(top() instanceof SimulationPageActivity);
        shown(activity.getString(R.string.searchGroup)).performClick();
        waitFor(() -> top() instanceof LoginActivityEx);
    }

    @Test
    public void aFirstLoginShowsTheGuideWhosePickIsKeptReportedAndOpensTheChats() throws Exception {
        String phone = String.format("1555%07d", System.nanoTime() / 1000 % 10000000);
        MessagingState.Account account = server.messaging.addAccount(phone, "Gus", "Hale", null, null, null);
        MessagesController.getInstance().performLogout(false);
        logIn(account);
        waitFor(() -> top() instanceof GuideFirstActivity);
        assertTrue(activity.findViewById(R.id.rb_new).isSelected());

        activity.findViewById(R.id.rb_god).performClick();
        assertTrue(activity.findViewById(R.id.rb_god).isSelected() && !activity.findViewById(R.id.rb_new).isSelected());
        activity.findViewById(R.id.btn_goto_tbox).performClick();
        assertTrue(top() instanceof DialogsActivity);
        assertTrue(top().canShowBottomTabLayout());
        assertEquals(1, stack(activity).fragmentsStack.size());
        assertEquals(GuideFirstActivity.LEVEL_GOD,
                activity.getSharedPreferences("mainconfig", Context.MODE_PRIVATE).getInt("knownledgelevel", -1));
        // the phase goes to the server and, once it answers, is kept for the account
        waitFor(() -> UserPhaseData.getPhase(phone) == UserPhaseData.PHASE_TWO);
        assertEquals(Integer.valueOf(UserPhaseData.PHASE_TWO), server.phases.get(phone));
        waitFor(() -> launchEvent(phone) != null);
        assertEquals("android_tbox_launch_guanwang", launchEvent(phone).get("type"));

        // the next login goes straight to the chats
        MessagesController.getInstance().performLogout(true);
        logIn(account);
        waitFor(() -> top() instanceof DialogsActivity);
        assertEquals(1, stack(activity).fragmentsStack.size());
    }

    private Map<String, String> launchEvent(String phone) {
        for (Map<String, String> event : server.events) {
            if (phone.equals(event.get("phone_num")) && event.get("type").startsWith("android_tbox_launch")) {
                return event;
            }
        }
        return null;
    }
}
