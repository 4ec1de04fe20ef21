/*
 * Helpers for the wallet and red-packet tests, built on Robolectric shadows. They fill and confirm
 * the wallet PIN dialogs, build the activities the app starts from their recorded intents, lay out
 * lists to reach their rows, and read texts and toasts. Every helper that clicks idles the main
 * looper afterwards, so listeners and posted work have run before the caller checks anything. Each
 * activity built by open is kept in a static list until closeAll destroys it, which tests call in
 * their @After step.
 */
package com.dalvonex.tbox.wallet;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvonex.tbox.util.MD5Util;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.telegram.messenger.R;

import java.util.ArrayList;
import java.util.List;

/**
 * What the wallet and red-packet tests share: the wallet PIN dialogs, the activities the app starts and their rows.
 */
public final class WalletTesting {

    private WalletTesting() {
    }

    public static String md5(String text) {
        // The helper's hash text is lowercased, so callers compare it against lowercase hex.
        return MD5Util.MD5(text).toLowerCase();
    }

    public static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test at once when no dialog was shown, instead of failing later on a null
        // cast.
        assertNotNull(dialog);
        return (AlertDialog) dialog;
    }

    /** Types the password into the wallet password dialog (create, restore or export) and confirms it. */
    public static void enterWalletPassword(String password) {
        AlertDialog dialog = latestAlert();
        ((EditText) dialog.findViewById(R.id.editPwd)).setText(password);
        dialog.findViewById(R.id.tvConfirm).performClick();
        // The confirm handlers post their work to the main looper, and idling runs it before the
        // next dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The create dialog and the "password set" notice that follows it. */
    public static void createWallet(String password) {
        enterWalletPassword(password);
        // The confirmed password leads to a second alert, and its positive button closes it.
        clickButton(latestAlert(), AlertDialog.BUTTON_POSITIVE);
    }

    /** A dialog button: its listener runs from the main looper. */
    public static void clickButton(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Static, so it outlives a single test; closeAll empties it after destroying each entry.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Builds the activity the intent names, as the system would start it. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // The null check comes first, so a missing start fails with a message rather than a
        // NullPointerException from getComponent.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getName() + " to be started, not " + intent);
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        opened.add(controller);
        // setup runs the activity through create, start and resume, as a started screen would be.
        return controller.setup().get();
    }

    /**
     * Destroys the activities opened so far: they leave the shared API managers' callbacks. Answers still on their
     * way land first, so that none reaches the next test's screens.
     */
    public static void closeAll() throws InterruptedException {
        // Ten rounds of idling with 20 ms pauses give background answers about 200 ms to post to
        // the main looper and be handled while the screens still exist.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        for (ActivityController<?> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // When the lifecycle steps throw, destroy alone is still tried, so the activity
                // still ends.
                controller.destroy();
            }
        }
        opened.clear();
    }

    /** The wallet screen as the app opens it (WalletActivity.launchActivity, the tb://inner viewWallet command). */
    public static WalletActivity openWallet() {
        WalletActivity.launchActivity(RuntimeEnvironment.getApplication());
        return open(WalletActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The row of a list at a position, once the list is laid out. */
    public static View row(RecyclerView list, int position) {
        // A list that was never laid out has no view holders; measuring at exactly 1080×1920 and
        // laying it out binds the rows that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // A position whose row does not fit in that height has no holder, and this line then fails
        // with a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when no toast has been shown at all.
        return toast == null ? null : ShadowToast.getTextOfLatestToast();
    }
}
