/*
 * Drives the pay-password screens under Robolectric against the stub server State that
 * Screens.signIn returns, one phone per test so accounts never collide. Each test seeds
 * server.payPasswords with the md5 of a password, or leaves it empty, and opens screens by taking
 * the intents they start from the shadow activity. It types digits into PasswordView fields and
 * polls with waitFor until the activity or the server state changes. The SMS-code helpers read the
 * code back from server.smsLog, and closeAll runs after every test.
 */
package com.dalvonex.tbox.redpacket.activity;

import static com.dalvonex.tbox.wallet.WalletTesting.createWallet;
import static com.dalvonex.tbox.wallet.WalletTesting.md5;
import static com.dalvonex.tbox.wallet.WalletTesting.open;
import static com.dalvonex.tbox.wallet.WalletTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.ui.Screens.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dalvonex.stubserver.State;
import com.dalvonex.tbox.ui.PasswordView;
import com.dalvonex.tbox.wallet.WalletTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.telegram.messenger.R;
import org.telegram.ui.Screens;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The pay password. Set the first time by SMS code when a send finds none, changed with the old one, reset by
 * SMS code from the pay-password screen (ManagerPayPasswordActivity); wrong codes and wrong old passwords, and the lock.
 */
@RunWith(RobolectricTestRunner.class)
public class PayPasswordTest {

    /** The code the server "sent" to the phone last, read from its log. */
    private static String smsCode(State server, String phone) {
        // Walks the log from newest to oldest, so when several codes went to the same phone the
        // latest wins. The pattern is anchored at both ends: a line such as "8613833330001: ...
        // 123456" yields group 1 = "123456".
        for (int i = server.smsLog.size() - 1; i >= 0; i--) {
            Matcher code = Pattern.compile("^" + phone + ": .* (\\d{6})$").matcher(server.smsLog.get(i));
            if (code.find()) {
                return code.group(1);
            }
        }
        // No matching line fails the test here instead of handing a null code to the caller.
        throw new AssertionError("no SMS to " + phone);
    }

    /**
     * Fills the input_password field inside the given page; the tests then wait on the screen's
     * reaction with no separate submit click.
     */
    private static void enter(View page, String password) {
        ((PasswordView) page.findViewById(R.id.input_password)).setText(password);
    }

    private static ManagerPayPasswordActivity openManager() {
        return open(ManagerPayPasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ManagerPayPasswordActivity.class));
    }

    /** Code page, next step, then the new password twice. */
    private static void resetWithCode(ResetPayPasswordActivity reset, String code, String password) throws Exception {
        // The new-password fields live on page 1 of the view pager, so the wait for the page
        // switch must come before entering them.
        reset.mInputVerifyCodeView.mEditText.setText(code);
        shadowOf(reset).clickMenuItem(R.id.action_next_step);
        waitFor("the password page", () -> reset.mViewPager.getCurrentItem() == 1);
        enter(reset.mInputPasswordViewNew1, password);
        enter(reset.mInputPasswordViewNew2, password);
    }

    @Test
    public void aFirstSendSetsThePayPasswordBySmsCode() throws Exception {
        // No pay password is seeded for this phone, so the send screen finds none and starts the
        // set-password flow.
        State server = Screens.signIn("8613833330001", 3301);
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        SendRedPacketActivity.start(chat, false, "", 8);
        SendRedPacketActivity send = open(SendRedPacketActivity.class, shadowOf(chat).getNextStartedActivityForResult().intent);
        createWallet("first-pin");

        // getNextStartedActivityForResult removes what it returns, so the poll keeps the found
        // intent in a one-slot array; a lambda can only capture effectively final locals.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor("the set-password screen", () -> (started[0] = shadowOf(send).getNextStartedActivityForResult()) != null);
        ShadowActivity.IntentForResult set = started[0];
        assertEquals(SendRedPacketActivity.REQUEST_CODE_SET_PAY_PASSWORD, set.requestCode);
        ResetPayPasswordActivity reset = open(ResetPayPasswordActivity.class, set.intent);
        assertEquals(reset.getString(R.string.setPayPassword), reset.getTitle().toString());
        // The code is read from the server log only after the screen reports the SMS sent, so the
        // log already holds it.
        waitFor("the SMS", () -> text(reset.mInputVerifyCodeView, R.id.tvTip).equals(reset.getString(R.string.smsSendSuccessTip)));
        resetWithCode(reset, smsCode(server, "8613833330001"), "246810");
        waitFor("the new password", () -> reset.isFinishing());

        assertEquals(md5("246810"), server.payPasswords.get("8613833330001"));
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        // Robolectric does not deliver results between activities on its own, so the set-password
        // result is passed to the send screen by hand; it then loads coins and stays open.
        shadowOf(send).receiveResult(set.intent, Activity.RESULT_OK, null);
        waitFor("the coins", () -> !text(send.getWindow().getDecorView(), R.id.tv_coin_name1).isEmpty());
        assertFalse(send.isFinishing());
    }

    @Test
    public void changesThePayPasswordWithTheOldOne() throws Exception {
        State server = Screens.signIn("8613833330002", 3302);
        server.payPasswords.put("8613833330002", md5("111111"));
        ManagerPayPasswordActivity manager = openManager();
        manager.findViewById(R.id.tvModifyPayPassword).performClick();
        ModifyPayPasswordActivity modify = open(ModifyPayPasswordActivity.class, shadowOf(manager).getNextStartedActivity());

        // A wrong first try gives the "4 tries left" toast, and the pager stays on the
        // old-password page.
        enter(modify.mInputPasswordViewOld, "999999");
        waitFor("the refusal", () -> "wrong pay password, 4 tries left".equals(WalletTesting.lastToast()));
        assertEquals(0, modify.mViewPager.getCurrentItem());
        enter(modify.mInputPasswordViewOld, "111111");
        waitFor("the new password page", () -> modify.mViewPager.getCurrentItem() == 1);
        enter(modify.mInputPasswordViewNew1, "222222");
        // The mismatch toast is asserted without waiting, so the two new passwords are compared
        // before any server call.
        enter(modify.mInputPasswordViewNew2, "333333");
        assertEquals(modify.getString(R.string.twoPasswordNotSame), WalletTesting.lastToast());
        enter(modify.mInputPasswordViewNew2, "222222");
        waitFor("the change", () -> modify.isFinishing());

        assertEquals(modify.getString(R.string.modifyPayPasswordSuccess), WalletTesting.lastToast());
        assertEquals(md5("222222"), server.payPasswords.get("8613833330002"));
    }

    @Test
    public void fiveWrongOldPasswordsLockAndCloseTheChange() throws Exception {
        State server = Screens.signIn("8613833330003", 3303);
        server.payPasswords.put("8613833330003", md5("111111"));
        ManagerPayPasswordActivity manager = openManager();
        manager.findViewById(R.id.tvModifyPayPassword).performClick();
        ModifyPayPasswordActivity modify = open(ModifyPayPasswordActivity.class, shadowOf(manager).getNextStartedActivity());
        // Five distinct wrong passwords, "999991" to "999995".
        for (int i = 1; i <= 5; i++) {
            enter(modify.mInputPasswordViewOld, "99999" + i);
            int tries = i;
            // After the fifth refusal the expected count is 5 % 5 = 0, because the server resets
            // it on locking. Waiting for mLoading to hide keeps the next entry from being typed
            // during a request.
            waitFor("the refusal", () -> server.account("8613833330003").failCount == tries % 5 && !modify.mLoading.isShown());
        }
        waitFor("the lock", () -> modify.isFinishing());
        assertTrue(WalletTesting.lastToast().contains("locked for 30 minutes"));
        // The lock leaves the stored password unchanged.
        assertEquals(md5("111111"), server.payPasswords.get("8613833330003"));
    }

    @Test
    public void resetsThePayPasswordByASmsCodeAfterAWrongOne() throws Exception {
        State server = Screens.signIn("8613833330004", 3304);
        server.payPasswords.put("8613833330004", md5("111111"));
        // The account is locked indefinitely; the SMS reset must still work and must clear the
        // lock, as the last assertion checks.
        server.account("8613833330004").lockedUntil = Long.MAX_VALUE;
        ManagerPayPasswordActivity manager = openManager();
        manager.findViewById(R.id.tvForgetPayPassword).performClick();
        ResetPayPasswordActivity reset = open(ResetPayPasswordActivity.class, shadowOf(manager).getNextStartedActivity());
        assertEquals(reset.getString(R.string.ResetPayPassword), reset.getTitle().toString());
        waitFor("the SMS", () -> !server.smsLog.isEmpty() && server.smsLog.get(server.smsLog.size() - 1).startsWith("8613833330004"));
        String code = smsCode(server, "8613833330004");

        // The wrong code always differs from the real one: "000001" if the real code is "000000",
        // otherwise "000000".
        reset.mInputVerifyCodeView.mEditText.setText(code.equals("000000") ? "000001" : "000000");
        shadowOf(reset).clickMenuItem(R.id.action_next_step);
        waitFor("the refusal", () -> "wrong or expired verification code".equals(WalletTesting.lastToast()));
        assertEquals(0, reset.mViewPager.getCurrentItem());

        resetWithCode(reset, code, "444444");
        waitFor("the reset", () -> reset.isFinishing());
        assertEquals(md5("444444"), server.payPasswords.get("8613833330004"));
        assertEquals(0, server.account("8613833330004").lockedUntil);
    }

    @After
    public void close() throws Exception {
        // Runs after every test so wallet state and open screens do not leak into the next one.
        WalletTesting.closeAll();
    }
}
