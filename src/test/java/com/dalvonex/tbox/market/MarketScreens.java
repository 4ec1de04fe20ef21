/*
 * Base class for the market and Discover screen tests, giving each subclass a fresh replacement
 * server before every test and a full app shutdown after it. A test may set up its user and then
 * calls launch() itself. From there, the helpers reach the screens by opening the markets link,
 * clicking the Discover tab or presenting a fragment on top of the stack. Lists and rows are found
 * by walking the decor view's hierarchy for RecyclerViews and TextViews. Pushed data is waited for
 * with waitForTopic, which only returns once the server has the app's subscription.
 */
package com.dalvonex.tbox.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.ui.Screens.waitFor;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalvonex.stubserver.ReplacementServer;
import com.dalvonex.stubserver.State;
import com.dalvonex.tbox.market.fragment.MarketsFragment;
import com.dalvonex.tbox.ui.widget.TabView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBarLayout;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.Screens;

import java.util.ArrayList;
import java.util.List;

/**
 * What the market and Discover tests share: the app started from its launcher intent against the replacement server,
 * its screens found on LaunchActivity's fragment stack, and the app closed after each test (its screens cancel their
 * topics and listeners as they go).
 */
public abstract class MarketScreens {

    /**
     * Null until a test calls launch(); closeApp checks for that.
     */
    protected ActivityController<LaunchActivity> controller;
    protected LaunchActivity activity;
    protected State server;

    /**
     * Runs before every subclass test, so a test can prepare the user or server data before
     * launching.
     */
    @Before
    public void startServer() throws Exception {
        server = ReplacementServer.start(RuntimeEnvironment.getApplication());
    }

    protected LaunchActivity launch() {
        controller = Screens.launch();
        activity = controller.get();
        return activity;
    }

    /** The market push's link, tbox://upush_markets, as the system passes it to the app. */
    protected void openMarketsLink() {
        // newIntent hands the routed link to the activity that is already running, which then puts
        // the markets screen on top.
        controller.newIntent(Screens.route(new Intent(Intent.ACTION_VIEW, Uri.parse("tbox://upush_markets"))));
        assertTrue(top() instanceof MarketsFragment);
    }

    /** Opens the Discover tab from the tab bar. */
    protected BaseFragment openDiscover() {
        // The second TabView in the window is the one clicked here.
        find(activity.getWindow().getDecorView(), TabView.class).get(1).performClick();
        return top();
    }

    @After
    public void closeApp() {
        if (controller != null) {
            // Takes the activity through pause, stop and destroy, so its screens run their
            // teardown.
            controller.pause().stop().destroy();
        }
    }

    protected ActionBarLayout stack() {
        return Screens.stack(activity);
    }

    protected BaseFragment top() {
        return stack().getLastFragment();
    }

    /**
     * presentFragment has to accept the fragment; the main looper is then idled so its posted work
     * runs before the fragment is returned.
     */
    protected <T extends BaseFragment> T present(T fragment) {
        assertTrue(top().presentFragment(fragment));
        idle();
        return fragment;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the server has the topic subscribed, so that a trade recorded now is pushed to the app. */
    protected void waitForTopic(final String topic) throws Exception {
        // Waits for the server to have the topic subscribed.
        waitFor(topic, () -> server.market.subscribed(topic));
    }

    protected static <T extends View> List<T> find(View view, Class<T> type) {
        return Screens.find(view, type);
    }

    /** The rows (base currency of each) of every symbol list on the screen, e.g. [[EOS, BTC], [BTC, ETH, ...]]. */
    protected List<List<String>> symbolLists() {
        // Only rows that are currently laid out count, since getChildCount covers attached
        // children. Rows without a base-currency view are skipped, and an empty list still adds an
        // empty entry.
        List<List<String>> lists = new ArrayList<>();
        for (RecyclerView list : find(activity.getWindow().getDecorView(), RecyclerView.class)) {
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView base = list.getChildAt(i).findViewById(R.id.tv_base_currency);
                if (base != null) {
                    rows.add(base.getText().toString());
                }
            }
            lists.add(rows);
        }
        return lists;
    }

    /** The row of a symbol list whose base currency is the text. */
    protected View symbolRow(String base) {
        // Returns the first matching row in hierarchy order, so when two lists both show a base,
        // the one found first wins.
        for (RecyclerView list : find(activity.getWindow().getDecorView(), RecyclerView.class)) {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView view = list.getChildAt(i).findViewById(R.id.tv_base_currency);
                if (view != null && base.contentEquals(view.getText())) {
                    return list.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no row " + base);
    }

    /** The text of a view by id, below the given view. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The shown text views under the view whose text is the given one. */
    protected static TextView shownText(View root, String text) {
        // Only visible views match; contentEquals compares the text without converting it to a
        // String first.
        for (TextView view : find(root, TextView.class)) {
            if (view.isShown() && text.contentEquals(view.getText())) {
                return view;
            }
        }
        throw new AssertionError("no shown text " + text);
    }

    protected static void assertText(String expected, View root, int id) {
        assertEquals(expected, text(root, id));
    }
}
