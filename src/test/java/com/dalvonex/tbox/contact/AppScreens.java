package com.dalvonex.tbox.contact;

import static org.robolectric.Shadows.shadowOf;
import static org.telegram.ui.Screens.waitFor;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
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
        server = ReplacementServer.start(app);
        messaging = server.messaging;
        controller = Screens.launch();
        activity = controller.get();
    }

    /** A new account with a number no other test uses. */
    MessagingState.Account account(String firstName, String lastName) {
        String number = String.format("1666%07d", System.nanoTime() / 1000 % 10000000);
        return messaging.addAccount(number, firstName, lastName, null, null, null);
    }

    /** The shown views of the type. */
    static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(view, type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (!view.isShown()) {
            return;
        }
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    ActionBarLayout stack() {
        return find(activity.getWindow().getDecorView(), ActionBarLayout.class).get(0);
    }

    BaseFragment top() {
        return stack().getLastFragment();
    }

    String title() {
        return top().getActionBar().getTitleTextView().getText().toString();
    }

    /** The shown text view with exactly this text, or null. */
    TextView shown(String text) {
        for (TextView view : find(activity.getWindow().getDecorView(), TextView.class)) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    /** Taps the list row that shows the text. */
    void tapRow(String text) {
        View view = shown(text);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Shows the screen on top of the stack, as the screen that leads to it does; waits for its views. */
    void open(BaseFragment fragment) throws InterruptedException {
        top().presentFragment(fragment);
        waitFor("the screen", () -> top() == fragment);
    }

    /** Picks the entry of the chat list's menu ("More") with the label, or the item of the list it shows next. */
    void entry(String label) {
        if (top() instanceof DialogsActivity && !(ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing())) {
            ((View) shown(activity.getString(R.string.More)).getParent()).performClick();
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (label.equals(String.valueOf(items.getItem(i)))) {
                shadowOf(dialog).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no entry " + label);
    }

    /** Opens the search field of the top screen's action bar and types the text. */
    void search(String text) {
        EditText field = null;
        for (EditText each : find(top().getActionBar(), EditText.class)) {
            field = each;
        }
        if (field == null) {
            find(top().getActionBar(), ActionBarMenuItem.class).get(0).performClick();
            field = find(top().getActionBar(), EditText.class).get(0);
        }
        field.setText(text);
    }

    /** The texts of the rows the list shows (the first text view of each). */
    static List<String> rows(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<TextView> views = find(list.getChildAt(i), TextView.class);
            if (!views.isEmpty()) {
                texts.add(views.get(0).getText().toString());
            }
        }
        return texts;
    }
}
