/*
 * Robolectric tests of GroupListFragment, opened through the chat list menu of a logged-in
 * account. Setup adds a group with no username and joins the account to three public groups
 * already on the replacement messaging server, one of them a channel. The tests read the rows, the
 * index bar letters, the VIP badges and the touch hint, then type into the search field and check
 * the search list. Rows are found by the first text view of each laid-out child.
 */
package com.dalvonex.tbox.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.telegram.ui.Screens.waitFor;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalvonex.indexlib.IndexBar.widget.IndexBar;
import com.dalvonex.stubserver.MessagingState;
import com.dalvonex.tbox.contact.fragment.GroupListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.R;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.Screens;

import java.util.Arrays;

/**
 * The groups and the channels of a logged-in account from its chat list, with the letter index (pinyin for
 * Chinese titles), the VIP badges and the search; a row opens its chat. Then a search that finds nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupListFragmentTest {

    private AppScreens app;

    @Before
    public void launch() throws Exception {
        app = new AppScreens();
        MessagingState.Account ann = app.account("Ann", "Lee");
        // The null argument leaves the new group without a username.
        app.messaging.addGroup("Zebra Fans", null, false, ann.id);
        for (String username : new String[]{"bitcoin_talk", "blockchaincn", "tbox_official"}) {
            // group throws if the server has no group with that username.
            app.group(username).members.add(ann.id);
        }
        Screens.logIn(app.activity, app.messaging, ann);
    }

    @After
    public void close() {
        app.controller.destroy();
    }

    /** The chat list's entry of the groups (0) or the channels (1). */
    private void open(int type) throws InterruptedException {
        // Type 0 opens the Group entry; any other value opens Channel.
        app.entry(app.activity.getString(type == 0 ? R.string.Group : R.string.Channel));
        waitFor("the list", () -> app.top() instanceof GroupListFragment);
    }

    private RecyclerView list(int id) {
        return app.activity.findViewById(id);
    }

    private View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.findShown(list.getChildAt(i), TextView.class).get(0).getText().toString().equals(title)) {
                return list.getChildAt(i);
            }
        }
        // The failure message lists the rows that are shown, to help when a title is missing.
        throw new AssertionError("no row " + title + " in " + AppScreens.rows(list));
    }

    @Test
    public void theGroupsAreIndexedByPinyinAndSearchedAndOneOpens() throws Exception {
        // The chat list must show the group before its menu entry is used.
        waitFor("the chat list", () -> app.shown("Zebra Fans") != null);
        open(0);
        assertEquals(app.activity.getString(R.string.Group), app.title());
        RecyclerView list = list(R.id.recycler_view);
        waitFor("the groups", () -> AppScreens.rows(list).size() == 3);
        // sorted by pinyin: 区块链 is "QU..."; the channel is not among the groups
        assertEquals(Arrays.asList("Bitcoin Talk", "区块链技术交流", "Zebra Fans"), AppScreens.rows(list));
        IndexBar indexBar = app.activity.findViewById(R.id.indexBar);
        // The index letters are the first letters of the sorted rows.
        assertEquals(Arrays.asList("B", "Q", "Z"), indexBar.getIndexDatas());

        // the VIP groups of the directory get the badge
        waitFor("the VIP badges", () -> row(list, "Bitcoin Talk").findViewById(R.id.ivVip).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, row(list, "区块链技术交流").findViewById(R.id.ivVip).getVisibility());
        assertEquals(View.GONE, row(list, "Zebra Fans").findViewById(R.id.ivVip).getVisibility());

        // pressing the bar's last letter shows it over the list
        long now = SystemClock.uptimeMillis();
        // Touching 10px above the bar's bottom falls on its last letter, "Z".
        indexBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, indexBar.getHeight() - 10, 0));
        TextView hint = app.activity.findViewById(R.id.tvSideBarHint);
        assertEquals("Z", hint.getText().toString());
        assertTrue(hint.isShown());
        indexBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, indexBar.getHeight() - 10, 0));
        // Releasing the touch hides the hint again.
        assertFalse(hint.isShown());

        // The lowercase query still finds "Zebra Fans".
        app.search("zeb");
        RecyclerView found = list(R.id.recycler_view_search);
        waitFor("the search result", () -> found.isShown() && AppScreens.rows(found).equals(Arrays.asList("Zebra Fans")));
        row(found, "Zebra Fans").performClick();
        waitFor("the chat", () -> app.top() instanceof ChatActivity && "Zebra Fans".equals(app.title()));
    }

    @Test
    public void theChannelsAreListedApartAndASearchWithNoResultShowsTheEmptyView() throws Exception {
        // The channel's title must appear in the chat list before its menu entry is used.
        waitFor("the chat list", () -> app.shown("TBox Official") != null);
        open(1);
        assertEquals(app.activity.getString(R.string.Channel), app.title());
        RecyclerView list = list(R.id.recycler_view);
        waitFor("the channels", () -> AppScreens.rows(list).equals(Arrays.asList("TBox Official")));

        app.search("no such channel");
        RecyclerView found = list(R.id.recycler_view_search);
        waitFor("the empty view", () -> found.isShown() && app.shown(app.activity.getString(R.string.emptyChannel)) != null);
        // The empty view is the only row of the search list, and its text is the emptyChannel
        // string.
        assertTrue(AppScreens.rows(found).equals(Arrays.asList(app.activity.getString(R.string.emptyChannel))));
    }
}
