/*
 * Checks the tag picker opened from a group's chat. Setup creates Ann's Club with Ann's id, adds
 * Ann to bitcoin_talk, and waits until both groups are on the chat list. One test picks tags,
 * confirms them and reads back what the server's GroupTags directory stored. The other shows that
 * a group Ann only joined has no tag entry. done confirms the picks by tapping the last shown
 * action bar item.
 */
package com.dalvonex.tbox.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.telegram.ui.Screens.waitFor;

import android.view.View;

import com.dalvonex.stubserver.GroupTags;
import com.dalvonex.stubserver.MessagingState;
import com.dalvonex.tbox.contact.fragment.SearchGroupFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.Screens;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The chat of a group the user made leads to its tags; 1 to 5 picked tags are saved in the group directory.
 * Then the picks the screen refuses (none, a sixth) and a group the user did not make.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTagsTest {

    private AppScreens app;
    private MessagingState.Group club;

    @Before
    public void launch() throws Exception {
        app = new AppScreens();
        MessagingState.Account ann = app.account("Ann", "Lee");
        club = app.messaging.addGroup("Ann's Club", "anns_club_" + ann.id, false, ann.id);
        app.group("bitcoin_talk").members.add(ann.id);
        Screens.logIn(app.activity, app.messaging, ann);
        // Both rows must be on the chat list before a test's tapRow looks for them.
        waitFor("the chat list", () -> app.shown("Ann's Club") != null && app.shown("Bitcoin Talk") != null);
    }

    @After
    public void close() {
        app.controller.destroy();
    }

    private void openChat(String title) throws InterruptedException {
        app.tapRow(title);
        waitFor("the chat", () -> app.top() instanceof ChatActivity && title.equals(app.title()));
    }

    private void done() {
        List<ActionBarMenuItem> items = Screens.findShown(app.top().getActionBar(), ActionBarMenuItem.class);
        // The confirm button is taken to be the last shown menu item of the top screen's action
        // bar.
        items.get(items.size() - 1).performClick();
    }

    @Test
    public void theCreatorPicksUpToFiveTagsThatTheDirectoryKeeps() throws Exception {
        openChat("Ann's Club");
        ((View) app.shown(app.activity.getString(R.string.setGroupTag)).getParent()).performClick();
        waitFor("the tag picker", () -> app.top() instanceof SearchGroupFragment && app.shown("Bitcoin") != null);
        assertEquals(app.activity.getString(R.string.selectGroupTag), app.title());
        // another screen's VIP query answers while the picker, which lists no groups, is open
        app.messaging.vipChats.add(club.id);
        // The query asks about the club alone, and the wait ends once the controller reports it as
        // VIP.
        MessagesController.getInstance().batchGetVipInfo(new ArrayList<>(Arrays.asList(club.id)));
        waitFor("the VIP answer", () -> MessagesController.getInstance().isGroupVip(club.id));

        // nothing picked yet: done is refused
        done();
        // Confirming with no pick is refused with a toast, and no save is expected.
        assertEquals(app.activity.getString(R.string.select_tag_min_one_prompt), ShadowToast.getTextOfLatestToast());

        for (String tag : Arrays.asList("Bitcoin", "Developers", "News", "Trading", "Ethereum")) {
            app.shown(tag).performClick();
            // Each of the five picks is shown as selected right after its tap.
            assertTrue(tag, app.shown(tag).isSelected());
        }
        app.shown("Mining").performClick();
        assertEquals(app.activity.getString(R.string.select_tag_max_five_prompt), ShadowToast.getTextOfLatestToast());
        // A sixth tap shows the five-tag toast and leaves Mining unselected.
        assertTrue(!app.shown("Mining").isSelected());
        // a picked tag is let go with a second tap, and another takes its place
        app.shown("Ethereum").performClick();
        app.shown("Mining").performClick();

        done();
        GroupTags directory = app.server.groupTags;
        // The wait ends once the server stores the group with five labels.
        waitFor("the saved tags", () -> directory.groups.containsKey(club.id) && directory.groups.get(club.id).labels.size() == 5);
        LinkedHashSet<String> names = new LinkedHashSet<>();
        // The directory stores label ids, which are turned into names through its labels map.
        for (int id : directory.groups.get(club.id).labels) {
            names.add(directory.labels.get(id).name);
        }
        // Set equality ignores order, so this checks which five tags were saved, not the order
        // they were picked in.
        assertEquals(new LinkedHashSet<>(Arrays.asList("Bitcoin", "Developers", "News", "Trading", "Mining")), names);
        assertEquals("Ann's Club", directory.groups.get(club.id).title);
        // After saving, the app returns to the chat and shows the done toast.
        waitFor("the chat with the notice", () -> app.top() instanceof ChatActivity
                && app.activity.getString(R.string.setGroupTagDone).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aGroupTheUserDidNotMakeHasNoTagEntry() throws Exception {
        openChat("Bitcoin Talk");
        // shown gives null when no view carries the text, so the chat has no tag entry.
        assertNull(app.shown(app.activity.getString(R.string.setGroupTag)));
    }
}
