/*
 * Test harness for the contact and group screens. The constructor starts the replacement servers
 * and launches LaunchActivity, and the other methods read the activity's stack and shown views.
 * Tests create server-side accounts and groups through it, then drive the menus, rows and search
 * fields the way a user would. Each method acts on whatever fragment is on top when it is called,
 * so tests call them in screen order.
 */
package com.dalvonex.tbox.contact;

import static org.robolectric.Shadows.shadowOf;
import static org.telegram.ui.Screens.findShown;
import static org.telegram.ui.Screens.waitFor;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalvonex.stubserver.MessagingState;
import com.dalvonex.stubserver.ReplacementServer;
import com.dalvonex.stubserver.State;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBarLayout;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.DialogsActivity;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.Screens;

import java.util.ArrayList;
import java.util.List;

/**
 * The app as the contact and group tests drive it: started from its launcher against the replacement servers, the
 * screens' shown texts and rows.
 */
final class AppScreens {

    final State server;
    final MessagingState messaging;
    final ActivityController<LaunchActivity> controller;
    final LaunchActivity activity;

    AppScreens() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A fresh server is started for each harness, so each test gets its own state.
        server = ReplacementServer.start(app);
        messaging = server.messaging;
        controller = Screens.launch();
        activity = controller.get();
    }

    /** A new account with a number no other test uses. */
    MessagingState.Account account(String firstName, String lastName) {
        // Microseconds modulo ten million gives seven zero-padded digits; for example 12345678901
        // µs gives 5678901, so the number is "16665678901".
        String number = String.format("1666%07d", System.nanoTime() / 1000 % 10000000);
        return messaging.addAccount(number, firstName, lastName, null, null, null);
    }

    /** The messaging server's public group with the username. */
    MessagingState.Group group(String username) {
        for (MessagingState.Group group : messaging.groups.values()) {
            if (username.equals(group.username)) {
                return group;
            }
        }
        // A missing group fails the test with its username as the message.
        throw new AssertionError(username);
    }

    ActionBarLayout stack() {
        return Screens.stack(activity);
    }

    BaseFragment top() {
        return Screens.top(activity);
    }

    String title() {
        return top().getActionBar().getTitleTextView().getText().toString();
    }

    /** The shown text view with exactly this text, or null. */
    TextView shown(String text) {
        return Screens.shown(activity, text);
    }

    /** Taps the list row that shows the text. */
    void tapRow(String text) {
        Screens.tapRow(activity, text);
    }

    /** Shows the screen on top of the stack, as the screen that leads to it does; waits for its views. */
    void open(BaseFragment fragment) throws InterruptedException {
        // The new screen is pushed from the current top, so it is stacked above it.
        top().presentFragment(fragment);
        waitFor("the screen", () -> top() == fragment);
    }

    /** Picks the entry of the chat list's menu ("More") with the label, or the item of the list it shows next. */
    void entry(String label) {
        // The menu is opened only from the chat list while no alert is showing. When the menu
        // dialog is already up, as on a second call, the label is looked up among its items.
        if (top() instanceof DialogsActivity && !(ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing())) {
            ((View) shown(activity.getString(R.string.More)).getParent()).performClick();
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Items are compared by their String.valueOf text, so the label must match exactly.
            if (label.equals(String.valueOf(items.getItem(i)))) {
                shadowOf(dialog).clickOnItem(i);
                // Idling the main looper runs the work the click posted before this method
                // returns.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no entry " + label);
    }

    /** Opens the search field of the top screen's action bar and types the text. */
    void search(String text) {
        EditText field = null;
        // The loop keeps the last shown field in the action bar.
        for (EditText each : findShown(top().getActionBar(), EditText.class)) {
            field = each;
        }
        if (field == null) {
            // With no field shown, the first menu item of the action bar is clicked to open the
            // search field.
            findShown(top().getActionBar(), ActionBarMenuItem.class).get(0).performClick();
            field = findShown(top().getActionBar(), EditText.class).get(0);
        }
        field.setText(text);
    }

    /** The texts of the rows the list shows (the first text view of each). */
    static List<String> rows(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only children currently laid out count, and a child with no text view is skipped.
            List<TextView> views = findShown(list.getChildAt(i), TextView.class);
            if (!views.isEmpty()) {
                texts.add(views.get(0).getText().toString());
            }
        }
        return texts;
    }
}
