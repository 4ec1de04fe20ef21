/*
 * Runs LaunchActivity's login pages from start to finish under Robolectric, against the
 * replacement server that each setup starts. Each test logs out, types a number and reads the SMS
 * or e-mailed code from the server's MessagingState. It then follows whichever page the server's
 * answer leads to: register, password, recovery, reset wait or an error alert. The helpers look
 * views up by id on the activity and assert that they are shown before typing or clicking, so a
 * step aimed at a page that is not showing fails at that step. Alerts are read from the latest
 * ShadowAlertDialog, and waitFor polls a named condition until it holds.
 */
package com.dalvonex.tbox.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.ui.Screens.waitFor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvonex.stubserver.MessagingState;
import com.dalvonex.stubserver.ReplacementServer;
import com.dalvonex.stubserver.State;
import com.dalvonex.tbox.guide.GuideFirstActivity;
import com.dalvonex.tbox.guide.UserPhaseData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.ActionBarLayout;
import org.telegram.ui.CountrySelectActivity;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.Screens;

import java.util.Map;

/**
 * The login pages and the logout: the login screen as LaunchActivity shows it when a screen calls performLogout,
 * against the replacement messaging server; the codes are read where the server "sends" them. Then the errors the
 * pages handle.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityExTest {

    /**
     * The server state the tests read: the recorded statistics events in events and the accounts,
     * SMS and e-mails in messaging.
     */
    private State server;
    private MessagingState messaging;
    /**
     * Kept so that close() can destroy the activity after every test, including one that failed.
     */
    private ActivityController<LaunchActivity> controller;
    private LaunchActivity activity;

    @Before
    public void launch() throws Exception {
        // The server is started before the activity is launched, and each test gets a fresh state.
        server = ReplacementServer.start(RuntimeEnvironment.getApplication());
        messaging = server.messaging;
        controller = Screens.launch();
        activity = controller.get();
    }

    @After
    public void close() {
        controller.destroy();
    }

    /**
     * LaunchActivity's fragment stack; getLastFragment() is the page that is showing now.
     */
    private ActionBarLayout stack() {
        return Screens.stack(activity);
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Fails on a hidden field, so typing never reaches a page that has already been left.
     */
    private void type(int id, String text) {
        EditText field = view(id);
        assertTrue(field.isShown());
        field.setText(text);
    }

    private void press(int id) {
        View button = view(id);
        assertTrue(button.isShown());
        button.performClick();
    }

    /**
     * Returns null when there is no dialog or the latest one was dismissed, so an old message
     * never matches. The message goes through String.valueOf so that a CharSequence can be
     * compared with equals.
     */
    private static String alertText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private void waitForAlert(String text) throws InterruptedException {
        waitFor("alert " + text, () -> text.equals(alertText()));
    }

    /**
     * Acts on the latest dialog without checking it, so callers first wait for the alert; with no
     * dialog shown this throws.
     */
    private static void pressAlertButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
    }

    private String string(int id) {
        return activity.getString(id);
    }

    /** The country list gives the calling code. */
    private void chooseCountry(String name) throws InterruptedException {
        press(R.id.login_country);
        waitFor("the country list", () -> stack().getLastFragment() instanceof CountrySelectActivity);
        ListView countries = Screens.find(stack(), ListView.class).get(0);
        int position = 0;
        while (!CountrySelectActivity.getCountries().get(position).name.equals(name)) {
            position++;
        }
        countries.performItemClick(null, position, 0);
        waitFor("the login screen again", () -> stack().getLastFragment() instanceof LoginActivityEx);
    }

    private void assertOnChatsTab() throws InterruptedException {
        // a number's first login on this device asks the server, which knows no phase either, and opens the first-run
        // guide; skipping it leads to the chats
        waitFor("the guide or the kept phase", () -> stack().getLastFragment() instanceof GuideFirstActivity
                || UserConfig.isClientActivated() && UserPhaseData.getPhase(UserConfig.getCurrentUser().phone) != UserPhaseData.PHASE_NO_SET);
        if (stack().getLastFragment() instanceof GuideFirstActivity) {
            press(R.id.tv_next);
            // the skip reports phase 2: its answer is kept before the test ends, not left for a later test's callbacks
            String phone = UserConfig.getCurrentUser().phone;
            waitFor("the kept phase", () -> UserPhaseData.getPhase(phone) == UserPhaseData.PHASE_TWO);
        }
        // The chats tab is the only fragment left on the stack and one that shows the bottom tabs;
        // the title then confirms which tab it is.
        waitFor("the chats tab", () -> stack().fragmentsStack.size() == 1 && stack().getLastFragment().canShowBottomTabLayout());
        assertEquals("Chats", stack().getLastFragment().getActionBar().getTitleTextView().getText().toString());
    }

    /**
     * A linear scan of the events the server recorded, matching their "type" entry; with no events
     * it returns false.
     */
    private boolean eventSent(String type) {
        for (Map<String, String> event : server.events) {
            if (type.equals(event.get("type"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aNewNumberRegistersThenLogsOutAndSignsInAgainByCode() throws Exception {
        // Logging out leaves the client deactivated and the login screen showing, which the
        // assertion confirms before anything is typed.
        Screens.logOut(activity, false);
        assertFalse(UserConfig.isClientActivated());

        chooseCountry("China");
        // Picking China fills in its calling code, which enterCode's local number is joined to: 86
        // + 13800000101 gives the account key 8613800000101.
        assertEquals("+86", ((TextView) view(R.id.login_country_code)).getText().toString());

        Screens.enterCode(activity, messaging, "13800000101", "8613800000101");
        // The server knows no account for this number, so the code leads to the register page
        // instead of the chats.
        waitFor("the register page", () -> view(R.id.register_first_name).isShown());
        type(R.id.register_first_name, "Lei");
        type(R.id.register_last_name, "Li");
        press(R.id.register_next);
        assertOnChatsTab();
        assertEquals("Lei", UserConfig.getCurrentUser().first_name);
        assertEquals("8613800000101", UserConfig.getCurrentUser().phone);
        // The signed-in user id has to be the one the server gave the new account.
        assertEquals(messaging.accounts.get("8613800000101").id, UserConfig.getClientUserId());
        // the login pages' statistics reached the server
        waitFor("the statistics", () -> eventSent("android_tbox_input_mobile_guanwang") && eventSent("android_tbox_send_sms_guanwang")
                && eventSent("android_tbox_input_sms_guanwang") && eventSent("android_tbox_reg_succ_guanwang"));

        // signing out leads to the login screen; the same number signs in by code
        MessagesController.getInstance().performLogout(true);
        // performLogout deactivates the client at once; the login screen appears only afterwards,
        // hence the wait.
        assertFalse(UserConfig.isClientActivated());
        waitFor("the login screen", () -> stack().getLastFragment() instanceof LoginActivityEx);
        chooseCountry("China");
        Screens.enterCode(activity, messaging, "13800000101", "8613800000101");
        assertOnChatsTab();
        assertEquals(messaging.accounts.get("8613800000101").id, UserConfig.getClientUserId());
    }

    @Test
    public void anAccountWithATwoStepPasswordSignsInThroughThePasswordPage() throws Exception {
        // An account with a password and a hint but no recovery e-mail.
        MessagingState.Account account = messaging.addAccount("15550000201", "Ann", "Lee", "secret", "pet's name", null);
        Screens.logOut(activity, false);
        Screens.enterCode(activity, messaging, "5550000201", "15550000201");
        waitFor("the password page", () -> view(R.id.password_field).isShown());
        // The password field shows the server's hint as its placeholder.
        assertEquals("pet's name", ((EditText) view(R.id.password_field)).getHint().toString());

        type(R.id.password_field, "wrong");
        press(R.id.password_next);
        waitFor("the password error", () -> ((EditText) view(R.id.password_field)).getError() != null);
        // A wrong password sets an error on the field, empties it and leaves the client signed
        // out.
        assertEquals("", ((EditText) view(R.id.password_field)).getText().toString());
        assertFalse(UserConfig.isClientActivated());

        type(R.id.password_field, "secret");
        press(R.id.password_next);
        assertOnChatsTab();
        assertEquals(account.id, UserConfig.getClientUserId());
    }

    @Test
    public void aForgottenPasswordIsRecoveredByTheEmailedCode() throws Exception {
        // The same kind of account, with a recovery e-mail and no hint.
        MessagingState.Account account = messaging.addAccount("15550000301", "Bo", "", "secret", null, "bo@mail.example");
        Screens.logOut(activity, false);
        Screens.enterCode(activity, messaging, "5550000301", "15550000301");
        waitFor("the password page", () -> view(R.id.password_field).isShown());

        press(R.id.password_forgot);
        // The alert names the mailbox with its local part masked, keeping only the first letter.
        waitForAlert(activity.getString(R.string.RestoreEmailSent, "b***@mail.example"));
        pressAlertButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("the recovery page", () -> view(R.id.recover_code).isShown());
        // A code that is sure to be wrong: "111111" when the e-mailed code is "000000", and
        // "000000" otherwise.
        type(R.id.recover_code, "000000".equals(messaging.lastEmail("bo@mail.example")) ? "111111" : "000000");
        press(R.id.recover_next);
        waitFor("the code error", () -> ((EditText) view(R.id.recover_code)).getError() != null);

        // no access to the mail: back to the password page, which still knows the account
        press(R.id.recover_trouble);
        waitForAlert(string(R.string.RestoreEmailTroubleText));
        pressAlertButton(DialogInterface.BUTTON_POSITIVE);
        // The wait needs the recovery field gone as well, or the stale recovery page would pass.
        waitFor("the password page", () -> view(R.id.password_field).isShown() && !view(R.id.recover_code).isShown());
        // Asking again sends a new e-mail, so the code is read only after this second send.
        press(R.id.password_forgot);
        waitForAlert(activity.getString(R.string.RestoreEmailSent, "b***@mail.example"));
        pressAlertButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("the recovery page", () -> view(R.id.recover_code).isShown());
        type(R.id.recover_code, messaging.lastEmail("bo@mail.example"));
        press(R.id.recover_next);
        assertOnChatsTab();
        assertEquals(account.id, UserConfig.getClientUserId());
        // A recovery by e-mail removes the account's password.
        assertNull(account.passwordHash);
    }

    @Test
    public void aLockedAccountIsResetAfterTheWaitAndRegistersAgain() throws Exception {
        MessagingState.Account old = messaging.addAccount("15550000401", "Cy", "", "secret", null, null);
        // The wait is saved and cut to one second, which the wait page shows as 0:00:01; the
        // finally block puts it back even when an assertion fails.
        int wait = messaging.resetWaitSeconds;
        messaging.resetWaitSeconds = 1;
        try {
            Screens.logOut(activity, false);
            Screens.enterCode(activity, messaging, "5550000401", "15550000401");
            waitFor("the password page", () -> view(R.id.password_field).isShown());
            // without a recovery e-mail only the reset is left
            press(R.id.password_forgot);
            waitForAlert(string(R.string.RestorePasswordNoEmailText));
            pressAlertButton(DialogInterface.BUTTON_POSITIVE);

            press(R.id.password_reset);
            waitForAlert(string(R.string.ResetMyAccountWarningText));
            pressAlertButton(DialogInterface.BUTTON_POSITIVE);
            waitFor("the wait page", () -> view(R.id.reset_wait_time).isShown());
            assertEquals(activity.getString(R.string.ResetAccountIn, "0:00:01"), ((TextView) view(R.id.reset_wait_time)).getText().toString());

            // Sleeps past the one-second wait so that the reset is allowed when the button is
            // pressed.
            Thread.sleep(1500);
            press(R.id.reset_wait_button);
            waitForAlert(string(R.string.ResetMyAccountWarningText));
            pressAlertButton(DialogInterface.BUTTON_POSITIVE);
            waitFor("the register page", () -> view(R.id.register_first_name).isShown());
            type(R.id.register_first_name, "Cyrus");
            press(R.id.register_next);
            assertOnChatsTab();
        } finally {
            messaging.resetWaitSeconds = wait;
        }
        MessagingState.Account account = messaging.accounts.get("15550000401");
        assertEquals(account.id, UserConfig.getClientUserId());
        // The reset deletes the old account, and registering creates a new one with a new id and
        // no password.
        assertTrue(account.id != old.id);
        assertNull(account.passwordHash);
    }

    @Test
    public void wrongExpiredAndTooFrequentCodesAreRefused() throws Exception {
        // Every case below starts from a fresh login screen reached by logging out.
        Screens.logOut(activity, false);
        // a number the server does not take
        type(R.id.login_phone, "12");
        press(R.id.login_get_code);
        waitForAlert(string(R.string.InvalidPhoneNumber));
        pressAlertButton(DialogInterface.BUTTON_POSITIVE);

        // a wrong code
        type(R.id.login_phone, "5550000501");
        press(R.id.login_get_code);
        waitFor("the SMS", () -> messaging.lastSms("15550000501") != null);
        // As with the e-mail, the opposite of the real five-digit code: "11111" when the SMS is
        // "00000", and "00000" otherwise.
        type(R.id.login_code, "00000".equals(messaging.lastSms("15550000501")) ? "11111" : "00000");
        press(R.id.login_next);
        waitForAlert(string(R.string.InvalidCode));
        pressAlertButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("the SMS error statistics", () -> eventSent("android_tbox_error_sms_guanwang"));
        assertFalse(UserConfig.isClientActivated());

        // The three limits are saved here and restored in finally, so a failed assertion leaves
        // the server's defaults in place.
        long lifetime = messaging.codeLifetimeMillis;
        int perHour = messaging.codesPerHour;
        int timeout = messaging.codeTimeoutSeconds;
        try {
            // a code past its time
            messaging.codeLifetimeMillis = 0;
            // Back and then logOut give a new login screen, which clears the number and the code
            // from the previous case.
            activity.onBackPressed();
            Screens.logOut(activity, false);
            type(R.id.login_phone, "5550000502");
            press(R.id.login_get_code);
            waitFor("the SMS", () -> messaging.lastSms("15550000502") != null);
            type(R.id.login_code, messaging.lastSms("15550000502"));
            press(R.id.login_next);
            waitForAlert(string(R.string.CodeExpired));
            pressAlertButton(DialogInterface.BUTTON_POSITIVE);
            messaging.codeLifetimeMillis = lifetime;

            // one code an hour: asking again when the countdown ends is refused, and so is a new login screen's ask
            messaging.codesPerHour = 1;
            messaging.codeTimeoutSeconds = 1;
            activity.onBackPressed();
            Screens.logOut(activity, false);
            type(R.id.login_phone, "5550000503");
            press(R.id.login_get_code);
            waitFor("the SMS", () -> messaging.lastSms("15550000503") != null);
            // The button reads GetCode again only when the countdown is over.
            waitFor("the end of the countdown", () -> string(R.string.GetCode).equals(((TextView) view(R.id.login_get_code)).getText().toString()));
            press(R.id.login_get_code);
            waitForAlert(string(R.string.FloodWait));
            pressAlertButton(DialogInterface.BUTTON_POSITIVE);

            activity.onBackPressed();
            Screens.logOut(activity, false);
            type(R.id.login_phone, "5550000503");
            press(R.id.login_get_code);
            // A fresh screen asking for the same number is refused with LoginTooMany instead of
            // FloodWait, and it also shows the LoginTooMoreDialog fragment.
            waitForAlert(string(R.string.LoginTooMany));
            assertNotNull(activity.getFragmentManager().findFragmentByTag(LoginTooMoreDialog.TAG));
            // Both refusals sent nothing: the number's SMS list still holds only the first code.
            assertEquals(1, messaging.sms.get("15550000503").size());
        } finally {
            messaging.codeLifetimeMillis = lifetime;
            messaging.codesPerHour = perHour;
            messaging.codeTimeoutSeconds = timeout;
        }
    }
}
