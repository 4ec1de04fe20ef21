/*
 * Drives the group directory screens through Robolectric against a replacement server. Each test
 * builds an AppScreens with Ann signed in and already a member of bitcoin_talk, opens a screen,
 * then waits on rows, toasts and server state. The helpers find a row by its title among a
 * RecyclerView's laid-out children and hand a link the app started back to the activity. One
 * helper walks a load-more failure: the server's outages set fails a page until the helper removes
 * that entry, and a tap on the failed footer must then load the page. The server's group directory
 * supplies expected totals, and its members sets show which joins happened.
 */
package com.dalvonex.tbox.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.ui.Screens.waitFor;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalvonex.stubserver.MessagingState;
import com.dalvonex.tbox.contact.api.GroupTagAPICallback;
import com.dalvonex.tbox.contact.api.GroupTagAPIManager;
import com.dalvonex.tbox.contact.api.entity.GroupTagsListResult;
import com.dalvonex.tbox.contact.fragment.SearchGroupFragment;
import com.dalvonex.tbox.contact.fragment.SearchGroupNewFragment;
import com.dalvonex.tbox.contact.fragment.TagGroupListFragment;
import com.dalvonex.tbox.discover.fragment.HotGroupFragment;
import com.dalvonex.tbox.me.ApiHostSettingFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.telegram.messenger.R;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.Screens;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The group directory of the replacement server: the hot groups, paged (a page that fails is asked for again); the
 * tag search (hot tags, search and its pages, history, recommended groups, categories, the host-settings switch)
 * leading to a tag's groups, of which several are joined together. Then a tag search with no result and
 * the join button with nothing picked.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSearchTest {

    private AppScreens app;
    private MessagingState.Account ann;

    @Before
    public void launch() throws Exception {
        app = new AppScreens();
        ann = app.account("Ann", "Lee");
        // Ann's membership makes Bitcoin Talk the already joined group, which the tag's list shows
        // checked and locked.
        app.group("bitcoin_talk").members.add(ann.id);
        Screens.logIn(app.activity, app.messaging, ann);
    }

    @After
    public void close() {
        // Every test builds a fresh AppScreens, so this test's activity is destroyed here.
        app.controller.destroy();
    }

    /** The shown lists of the top screen, in the order of its views. */
    private List<RecyclerView> lists() {
        return Screens.findShown(app.stack(), RecyclerView.class);
    }

    private View row(RecyclerView list, String title) {
        // getChildCount counts only the rows the RecyclerView has laid out, so a title scrolled
        // out of view is not found; callers scroll or wait before asking.
        for (int i = 0; i < list.getChildCount(); i++) {
            for (TextView text : Screens.findShown(list.getChildAt(i), TextView.class)) {
                // The whole text must match, so "Bitcoin" does not find the "Bitcoin Talk" row.
                if (text.getText().toString().equals(title)) {
                    return list.getChildAt(i);
                }
            }
        }
        // The message lists the rows that were shown, so a failure shows what the list held
        // instead.
        throw new AssertionError("no row " + title + " in " + AppScreens.rows(list));
    }

    /** A tbox:// link the app started reaches LaunchActivity, as the system passes it on. */
    private void followLink(String url) {
        // Each call takes the next started intent from the shadow's queue, so the link checked
        // must be the next one the app started.
        Intent link = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(url, link.getDataString());
        app.controller.newIntent(link);
    }

    /**
     * The list with the id asked for its second page, which the server failed (an outage of the page, "path?start=10"):
     * its footer shows the failure, and a tap on it brings the page.
     */
    private void failedPageComesOnATap(int listId, String page, int total) throws InterruptedException {
        // A holder is used because the wait lambda cannot assign a local variable.
        AtomicReference<RecyclerView> list = new AtomicReference<>();
        try {
            waitFor("the failed page", () -> {
                for (RecyclerView each : lists()) {
                    // Exactly ten items marks the list with the wanted id as having its first page
                    // and not its second, which tells it apart from other shown lists.
                    if (each.getId() == listId && ((BaseQuickAdapter<?, ?>) each.getAdapter()).getData().size() == 10) {
                        list.set(each);
                        // Scrolling to the last item makes the adapter ask for the next page,
                        // which the outage fails, so the footer turns to its failure view.
                        each.scrollToPosition(each.getAdapter().getItemCount() - 1);
                    }
                }
                return list.get() != null && failedFooter(list.get()) != null;
            });
        } finally {
            // The outage is lifted before the tap so the retry can succeed, and finally lifts it
            // even when the wait fails, so the page is not left failing.
            app.server.outages.remove(page);
        }
        failedFooter(list.get()).performClick();
        // The tap asks for start=10 again. In the categories test the total is 13: ten from the
        // first page plus three from the second.
        waitFor("the next page", () -> ((BaseQuickAdapter<?, ?>) list.get().getAdapter()).getData().size() == total);
    }

    private static View failedFooter(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View fail = list.getChildAt(i).findViewById(R.id.load_more_load_fail_view);
            // Only a visible failure view counts, so a footer that is merely laid out does not end
            // the wait.
            if (fail != null && fail.getVisibility() == View.VISIBLE) {
                // The footer row is returned, not the inner view, so performClick goes to the row
                // itself.
                return list.getChildAt(i);
            }
        }
        // Null means no failed footer is laid out yet, which keeps the caller's wait polling.
        return null;
    }

    @Test
    public void theHotGroupsArePagedAndOneOpensItsChat() throws Exception {
        // Added before the screen opens, so the hot list's first load-more is the one that fails.
        app.server.outages.add("user/group/hots?start=10");
        app.entry(app.activity.getString(R.string.HotGroup));
        assertTrue(app.top() instanceof HotGroupFragment);
        assertEquals(app.activity.getString(R.string.HotGroup), app.title());
        // the end of the first page of ten asks for the next, again after it failed
        failedPageComesOnATap(R.id.recycler_view, "user/group/hots?start=10", app.server.groupTags.groups.size());

        // The expected total passed above was the size of the server's whole directory, so the hot
        // list pages through every group.
        RecyclerView list = app.activity.findViewById(R.id.recycler_view);
        list.scrollToPosition(0);
        // Rows are rebound after the scroll back up, so the wait lets Bitcoin Traders reappear
        // before the first row is read.
        waitFor("the top", () -> AppScreens.rows(list).contains("Bitcoin Traders"));
        assertEquals("Bitcoin Talk", AppScreens.rows(list).get(0));
        waitFor("the VIP badge", () -> row(list, "Bitcoin Talk").findViewById(R.id.ivVip).getVisibility() == View.VISIBLE);
        row(list, "Bitcoin Traders").performClick();
        // A group row starts a resolve link by the group's username rather than opening the chat
        // itself.
        followLink("tbox://resolve?domain=btctraders");
        waitFor("the group's chat", () -> app.top() instanceof ChatActivity && "Bitcoin Traders".equals(app.title()));
    }

    @Test
    public void theTagSearchLeadsToATagWhoseGroupsAreJoinedTogether() throws Exception {
        // the tag search with the history and the recommended groups (the chat list's entry opens the newer one)
        app.open(new SearchGroupFragment());
        assertEquals(app.activity.getString(R.string.searchGroup), app.title());
        // the hot tags: the labels most groups carry, Bitcoin first
        waitFor("the hot tags", () -> app.shown("Bitcoin") != null && app.shown("Developers") != null);

        // the recommended groups below them open their chat
        waitFor("the recommended groups", () -> app.shown("Ethereum Builders") != null);
        app.tapRow("Ethereum Builders");
        followLink("tbox://resolve?domain=ethereum_builders");
        waitFor("the group's chat", () -> app.top() instanceof ChatActivity && "Ethereum Builders".equals(app.title()));
        // Back leaves the chat and returns to the search screen, where the search below runs.
        app.activity.onBackPressed();

        // a tag found by the search goes to the history
        app.search("eth");
        // The last shown list is taken as the search results; waiting until it is shown keeps row
        // from reading it before it is laid out.
        waitFor("the found tag", () -> app.shown("Ethereum") != null && lists().get(lists().size() - 1).isShown());
        row(lists().get(lists().size() - 1), "Ethereum").performClick();
        waitFor("the tag's groups", () -> app.top() instanceof TagGroupListFragment && "Ethereum".equals(app.title()));
        app.activity.onBackPressed();
        // The history block is checked on return, after a tag was opened from the search.
        assertTrue(app.activity.findViewById(R.id.tagLayoutHistory).isShown());
        // The container's first child is a ViewGroup whose first child is the TextView of the
        // first history entry.
        TextView history = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) app.activity.findViewById(R.id.tagLayoutHistoryContainer)).getChildAt(0)).getChildAt(0);
        assertEquals("Ethereum", history.getText().toString());

        // a hot tag opens its groups: the joined one is checked and locked, two others are joined together
        app.shown("Bitcoin").performClick();
        waitFor("the tag's groups", () -> app.top() instanceof TagGroupListFragment && "Bitcoin".equals(app.title()));
        RecyclerView list = app.activity.findViewById(R.id.recycler_view);
        TextView join = app.activity.findViewById(R.id.tvConfirm);
        waitFor("the groups with the joined one locked", () -> AppScreens.rows(list).contains("Bitcoin Talk")
                && ((CheckBox) row(list, "Bitcoin Talk").findViewById(R.id.ck_select)).isChecked());
        // The joined group's checkbox is disabled, so it cannot be unticked.
        assertFalse(row(list, "Bitcoin Talk").findViewById(R.id.ck_select).isEnabled());
        assertFalse(join.isEnabled());
        // Tapping the locked row leaves the join button disabled, so a joined group cannot count
        // as a pick.
        row(list, "Bitcoin Talk").performClick();
        assertFalse(join.isEnabled());

        app.search("miner");
        // The search inside the tag narrows the list to exactly one row.
        waitFor("the groups found in the tag", () -> AppScreens.rows(list).equals(java.util.Arrays.asList("Bitcoin Miners")));
        row(list, "Bitcoin Miners").performClick();
        // Closing the search field brings back the tag's full list; the Miners pick made while
        // filtering is checked through the joins below.
        app.top().getActionBar().closeSearchField();
        waitFor("the tag's groups again", () -> AppScreens.rows(list).contains("Bitcoin Traders"));
        row(list, "Bitcoin Traders").performClick();
        assertTrue(join.isEnabled());
        join.performClick();
        assertEquals(app.activity.getString(R.string.batchAddGroupPrompt), ShadowToast.getTextOfLatestToast());
        // Both picked groups gain Ann on the server, one picked while filtering and one from the
        // full list.
        waitFor("the joins", () -> app.group("btcminers").members.contains(ann.id) && app.group("btctraders").members.contains(ann.id));
        // Bitcoin News belongs to the tag but was never picked, so it must stay without Ann.
        assertFalse(app.group("btcnews").members.contains(ann.id));
        waitFor("the search screen", () -> app.top() instanceof SearchGroupFragment);
    }

    @Test
    public void theTagSearchAsksForThePageItNames() throws Exception {
        AtomicReference<GroupTagsListResult> page = new AtomicReference<>();
        GroupTagAPICallback callback = new GroupTagAPICallback() {
            @Override
            public void onSearchGroupTagsFinish(GroupTagsListResult result, String keyword) {
                page.set(result);
            }
        };
        // The manager is a shared instance, so the callback is removed in finally and cannot
        // receive answers meant for later tests.
        GroupTagAPIManager.get().registerCallback(callback);
        try {
            // the labels with an "e": Ethereum, DeFi, News, Wallets, Developers, Beginners, Stablecoins
            GroupTagAPIManager.get().searchGroupTags("e", 1, 2);
            waitFor("the page", () -> page.get() != null);
        } finally {
            GroupTagAPIManager.get().unregisterCallback(callback);
        }
        // Of the matching labels, zero-based entries 1 and 2 are DeFi and News, so 1 is read as an
        // offset that skips Ethereum and 2 as the count.
        assertEquals(2, page.get().getData().size());
        assertEquals("DeFi", page.get().getData().get(0).name);
        assertEquals("News", page.get().getData().get(1).name);
    }

    @Test
    public void aTagSearchWithNoResultShowsTheEmptyViewAndSwitchEnvOpensTheHostSettings() throws Exception {
        // The chat list's entry opens SearchGroupNewFragment, unlike the first tag test, which
        // opens SearchGroupFragment itself.
        app.entry(app.activity.getString(R.string.searchGroup));
        assertTrue(app.top() instanceof SearchGroupNewFragment);
        app.search("no such tag");
        // The server has no tag for the text, so the list gives way to the NoResult view.
        waitFor("the empty view", () -> app.shown(app.activity.getString(R.string.NoResult)) != null);

        // the developer's switch to the host settings
        app.search("switch_env");
        // This keyword opens the host settings screen instead of running a search.
        waitFor("the host settings", () -> app.top() instanceof ApiHostSettingFragment);
    }

    @Test
    public void theCategoriesShowTheirGroups() throws Exception {
        // The category list's first load-more fails until the helper lifts the outage.
        app.server.outages.add("user/tag_group/list?start=10");
        app.entry(app.activity.getString(R.string.searchGroup));
        // the end of the Popular page of ten asks for the next, again after it failed
        failedPageComesOnATap(R.id.rv_group_list, "user/tag_group/list?start=10", 13);
        waitFor("the category tabs and the first page", () -> app.shown("Popular") != null && app.shown("Technology") != null
                && app.shown("Ethereum Builders") != null);
        app.shown("Technology").performClick();
        waitFor("the Technology page", () -> app.shown("Bitcoin Developers") != null);
        List<String> titles = new ArrayList<>();
        // The Technology titles are gathered from every shown list, so the check does not depend
        // on which list holds them.
        for (RecyclerView list : lists()) {
            titles.addAll(AppScreens.rows(list));
        }
        // The gathered titles are the failure message, showing what was found instead.
        assertTrue(titles.toString(), titles.contains("Bitcoin Lightning"));
        app.tapRow("Bitcoin Developers");
        followLink("tbox://resolve?domain=btcdevs");
        waitFor("the group's chat", () -> app.top() instanceof ChatActivity && "Bitcoin Developers".equals(app.title()));
    }
}
