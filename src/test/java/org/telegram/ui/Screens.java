/*
 * Helpers shared by the UI tests to find and act on LaunchActivity's views and to wait on the
 * replacement servers. Lookups walk the view tree from the decor view depth-first, so the first
 * match is the earliest in the tree. The login helpers chain: logIn marks the guide phase, then
 * calls logOut to reach the login screen and enterCode to type the number and SMS code, then waits
 * for DialogsActivity. signIn instead starts the servers and saves a user directly, without any
 * screen. Every wait goes through waitFor, which pumps the main looper and sleeps so server
 * threads can answer.
 */
package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvonex.stubserver.MessagingState;
import com.dalvonex.stubserver.ReplacementServer;
import com.dalvonex.stubserver.State;
import com.dalvonex.tbox.guide.UserPhaseData;
import com.dalvonex.tbox.login.LoginActivityEx;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBarLayout;
import org.telegram.ui.ActionBar.BaseFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * For the tests: the app started from its launcher intent, its fragment stack, the views of a type, the shown texts
 * and the list rows that show them, a tbox:// link passed on as the system does, a user signed in or logged in through
 * the login screen, and waiting for the replacement servers' answers.
 */
public final class Screens {

    /** The longest a wait gives the servers' answers, in real time: enough on a busy 2-core machine. */
    private static final long BUDGET_SECONDS = 20;

    private Screens() {
    }

    /** The app as its launcher starts it: LaunchActivity, set up. */
    public static ActivityController<LaunchActivity> launch() {
        // Asks the package manager for the launcher intent, as the home screen would, and asserts
        // that it names LaunchActivity, so a manifest that starts another activity fails here.
        // setup() takes the activity through create, start, resume and visible before the
        // controller is returned.
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LaunchActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(LaunchActivity.class, launcher).setup();
    }

    /**
     * Takes the first ActionBarLayout in tree order as the fragment stack; if the window holds
     * none, get(0) throws.
     */
    public static ActionBarLayout stack(LaunchActivity activity) {
        return find(activity.getWindow().getDecorView(), ActionBarLayout.class).get(0);
    }

    public static BaseFragment top(LaunchActivity activity) {
        return stack(activity).getLastFragment();
    }

    /**
     * Walks depth-first, parent before children, and includes the root itself. The tests rely on
     * this order for get(0) and for tab indices.
     */
    public static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(view, type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /** The shown views of the type. */
    public static <T extends View> List<T> findShown(View view, Class<T> type) {
        List<T> shown = new ArrayList<>();
        for (T each : find(view, type)) {
            // isShown is false under a hidden ancestor or when the view is not attached, so a page
            // behind another drops out.
            if (each.isShown()) {
                shown.add(each);
            }
        }
        return shown;
    }

    /** The shown text view with exactly this text, or null. */
    public static TextView shown(LaunchActivity activity, String text) {
        // The match is exact and case-sensitive; when several views are shown, the first in tree
        // order wins.
        for (TextView view : findShown(activity.getWindow().getDecorView(), TextView.class)) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    /** Taps the list row that shows the text. */
    public static void tapRow(LaunchActivity activity, String text) {
        // Climbs from the label to the view whose parent is the RecyclerView, which is the row's
        // item view, and clicks that. Adapters such as BaseQuickAdapter set their row click
        // listener there, not on the label. The text must be shown inside a list row: a null view,
        // or no RecyclerView above it, ends in an exception.
        View view = shown(activity, text);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** A tbox:// link: the system opens LaunchActivityTransparent, which passes it to LaunchActivity. */
    public static Intent route(Intent link) {
        // Makes the same resolution check as the router test. Returns the intent the transparent
        // activity started, ready for ActivityController.newIntent; it is null if none was
        // started.
        assertEquals(LaunchActivityTransparent.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        LaunchActivityTransparent transparent = Robolectric.buildActivity(LaunchActivityTransparent.class, link).setup().get();
        return shadowOf(transparent).getNextStartedActivity();
    }

    /**
     * Runs the main looper, its clock going on with the real one (the views lay out on its frames), until the
     * condition holds: the servers' answers come on other threads. Fails naming what it waited for.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // With the 20 s budget, the deadline falls 20,000,000,000 ns after now.
        long end = System.nanoTime() + BUDGET_SECONDS * 1_000_000_000L;
        while (true) {
            // Each round moves the looper's clock 20 ms and runs what came due, then checks the
            // condition. After a failed check, the real 20 ms sleep lets the server threads post
            // their answers, keeping the fake clock roughly in step with the real one. The
            // condition is first checked after one idle, and the deadline only after a failed
            // check, so a condition met in the last round still passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out after " + BUDGET_SECONDS + " s waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Starts the servers and signs the user in, as a login would: the current user, saved. */
    public static State signIn(String phone, int id) throws Exception {
        // Starts the replacement servers against the application before the user is set. The
        // user's last name is the id, so id 7 gives User 7.
        State server = ReplacementServer.start(RuntimeEnvironment.getApplication());
        TLRPC.User user = new TLRPC.User();
        user.id = id;
        user.phone = phone;
        user.first_name = "User";
        user.last_name = String.valueOf(id);
        // Sets and saves the current user, so code reading UserConfig sees a signed-in user
        // without any login screen.
        UserConfig.setCurrentUser(user);
        UserConfig.saveConfig(false);
        return server;
    }

    /** Logs the user out as a screen does (performLogout); LaunchActivity shows the login screen. */
    public static void logOut(LaunchActivity activity, boolean byUser) throws InterruptedException {
        // Passes byUser to performLogout unchanged. The wait needs both the login fragment on top
        // and its phone field in the window, so the page has built its views before anything is
        // typed.
        MessagesController.getInstance().performLogout(byUser);
        waitFor("the login screen", () -> top(activity) instanceof LoginActivityEx && activity.findViewById(R.id.login_phone) != null);
    }

    /** On the login screen's first page: the number typed, the code asked for and typed in as its SMS gives it. */
    public static void enterCode(LaunchActivity activity, MessagingState messaging, String digits, String phone)
            throws InterruptedException {
        // Counts the SMS already sent to this phone, so the wait below needs a new one: with one
        // earlier SMS, it waits for a second.
        int sent = messaging.sms.containsKey(phone) ? messaging.sms.get(phone).size() : 0;
        type(activity, R.id.login_phone, digits);
        press(activity, R.id.login_get_code);
        // the code has come and the page has heard the server's answer (the button counts down)
        waitFor("the SMS to " + phone, () -> messaging.sms.containsKey(phone) && messaging.sms.get(phone).size() > sent
                && !activity.getString(R.string.GetCode).equals(((TextView) activity.findViewById(R.id.login_get_code)).getText().toString()));
        // Types the newest SMS to the phone, which is the one just awaited.
        type(activity, R.id.login_code, messaging.lastSms(phone));
        press(activity, R.id.login_next);
    }

    /** Logs in as the account through the login screen, by the code its SMS brings; the chats tab follows. */
    public static void logIn(LaunchActivity activity, MessagingState messaging, MessagingState.Account account)
            throws InterruptedException {
        // the account has been through the first-run guide on this device, so the login leads to the chats
        UserPhaseData.savePhase(account.phone, UserPhaseData.PHASE_TWO);
        logOut(activity, false);
        // The field gets the phone without its first character, while SMS are still looked up by
        // the full phone.
        enterCode(activity, messaging, account.phone.substring(1), account.phone);
        waitFor("the chat list", () -> top(activity) instanceof DialogsActivity);
    }

    /**
     * Asserts the field is shown first, so typing into a hidden field fails here with a clear
     * cause.
     */
    private static void type(LaunchActivity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        assertTrue(field.isShown());
        field.setText(text);
    }

    /**
     * Asserts the button is shown before clicking, so a hidden button fails the test here.
     */
    private static void press(LaunchActivity activity, int id) {
        View button = activity.findViewById(id);
        assertTrue(button.isShown());
        button.performClick();
    }
}
