/*
 * Tests AboutFragment and ApiHostSettingFragment on the stack of a freshly launched activity.
 * openAbout presents the about screen on the stack's last fragment, and openHostSettings
 * long-presses the version text to reach the host settings. The host test starts the replacement
 * server, edits the hosts and closes the screen to save them. It then builds a new context and
 * runs ApiHostManager's init again, so the hosts must come from what was saved. An upload through
 * a new TBoxAPIManager shows that the saved host reaches the server.
 */
package com.dalvonex.tbox.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.telegram.ui.Screens.launch;
import static org.telegram.ui.Screens.stack;
import static org.telegram.ui.Screens.waitFor;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvonex.base.ApiHostManager;
import com.dalvonex.stubserver.ReplacementServer;
import com.dalvonex.stubserver.State;
import com.dalvonex.tbox.api.TBoxAPIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBarLayout;
import org.telegram.ui.ActionBar.BaseFragment;

/**
 * The about screen and the host settings: AboutFragment, presented on the launcher's stack (as DialogsActivity's
 * entry does), shows the version and checks for an update; a long press on the version opens ApiHostSettingFragment,
 * whose hosts are kept when it closes and used after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    /**
     * openAbout sets this and the tests read it afterwards, so openAbout must run first.
     */
    private ActionBarLayout stack;

    private BaseFragment openAbout() {
        stack = stack(launch().get());
        // presentFragment returns false when it presents nothing, so the assertion stops the test
        // before the last fragment could be the wrong one.
        assertTrue(stack.getLastFragment().presentFragment(new AboutFragment()));
        return stack.getLastFragment();
    }

    @Test
    public void aboutShowsTheVersionAndChecksForAnUpdate() {
        BaseFragment about = openAbout();
        assertEquals("About", about.getActionBar().getTitleTextView().getText().toString());
        View page = about.getActionBar().getRootView();
        assertEquals("Version 1.4.0.1", ((TextView) page.findViewById(R.id.tvVersion)).getText().toString());

        page.findViewById(R.id.btnCheckUpdate).performClick();
        // The first log line under the Beta tag must carry manual true, which the button's check
        // writes.
        assertTrue(ShadowLog.getLogsForTag("Beta").get(0).msg.contains("manual true"));

        about.getActionBar().getBackButton().performClick();
        // Back on the fragment under the about screen, which allows the bottom tab bar.
        assertTrue(stack.getLastFragment().canShowBottomTabLayout());
    }

    @Test
    public void theHostsSetOnTheLongPressScreenAreUsedAfterARestart() throws Exception {
        // Starting the server sets a custom API host, so the settings open on the test option with
        // the loopback host.
        State server = ReplacementServer.start(RuntimeEnvironment.getApplication());
        BaseFragment hosts = openHostSettings();
        View page = hosts.getActionBar().getRootView();
        // the host the start command set is a custom one
        EditText apiHost = page.findViewById(R.id.edtHostOther);
        assertTrue(((RadioButton) page.findViewById(R.id.rbtn_test)).isChecked());
        assertEquals("127.0.0.1", apiHost.getText().toString());
        // The spaces around the host are trimmed when it is saved, as the value read after the
        // restart shows.
        apiHost.setText(" localhost ");
        // Choosing the default market host hides its custom field, so the market host falls back
        // to the default.
        page.findViewById(R.id.rbtn_default_market).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.edtHostMarket).getVisibility());
        hosts.getActionBar().getBackButton().performClick();

        // A new context and a second init make the manager read the hosts back from what closing
        // the screen saved.
        Context restarted = new ContextWrapper(RuntimeEnvironment.getApplication());
        ApplicationLoader.applicationContext = restarted;
        ApiHostManager.getInstance().init(restarted);
        assertEquals("localhost", ApiHostManager.getInstance().getHost());
        assertEquals("203.0.113.17", ApiHostManager.getInstance().getMarketHost());
        // The callback returns kotlin.Unit.INSTANCE because it is a Kotlin function type.
        new TBoxAPIManager(restarted).uploadUserInfo("8613800000049", "Lin", "", r -> kotlin.Unit.INSTANCE);
        waitFor("the uploaded profile", () -> server.profiles.containsKey("8613800000049"));

        // an empty custom host brings the default back
        hosts = openHostSettings();
        ((EditText) hosts.getActionBar().getRootView().findViewById(R.id.edtHostOther)).setText("");
        hosts.getActionBar().getBackButton().performClick();
        assertEquals("203.0.113.17", ApiHostManager.getInstance().getHost());
    }

    private BaseFragment openHostSettings() {
        BaseFragment about = openAbout();
        assertTrue(about.getActionBar().getRootView().findViewById(R.id.tvVersion).performLongClick());
        BaseFragment hosts = stack.getLastFragment();
        assertTrue(hosts instanceof ApiHostSettingFragment);
        return hosts;
    }
}
