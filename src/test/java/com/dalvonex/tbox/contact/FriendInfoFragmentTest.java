/*
 * Robolectric tests of FriendInfoFragment and InviteFriendFragment, run against the replacement
 * messaging server and an installed address book. Setup creates two accounts, ann and bo, with bo
 * in ann's contacts. openProfile logs ann in, waits for her contacts and opens bo's profile
 * through the chat list menu. The tests press the profile's buttons and check the started intents,
 * the alert and toast texts, and the server's block list.
 */
package com.dalvonex.tbox.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.ui.Screens.waitFor;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.dalvonex.stubserver.AddressBook;
import com.dalvonex.stubserver.MessagingState;
import com.dalvonex.tbox.contact.fragment.FriendInfoFragment;
import com.dalvonex.tbox.contact.fragment.InviteFriendFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.telegram.PhoneFormat.PhoneFormat;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.Screens;

/**
 * A contact's profile (chat, call, phone, block and unblock) and an address-book entry's SMS
 * invitation, opened from the chats tab of a logged-in account as its contacts are loaded; then the calls the profile
 * refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendInfoFragmentTest {

    private AppScreens app;
    private MessagingState.Account ann;
    private MessagingState.Account bo;

    @Before
    public void launch() throws Exception {
        // The address book is installed before the app starts, so the contacts load reads from it.
        AddressBook.install();
        app = new AppScreens();
        ann = app.account("Ann", "Lee");
        bo = app.account("Bo", "Chen");
        // The contact is added on the server before login, so it arrives when the contacts are
        // loaded.
        ann.contacts.add(bo.id);
    }

    @After
    public void close() {
        app.controller.destroy();
    }

    /** Logs Ann in; the chats tab loads her contacts; her contact Bo's profile opens from the contacts entry. */
    private void openProfile() throws InterruptedException {
        // Without the READ_CONTACTS permission the contacts would not be loaded.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Screens.logIn(app.activity, app.messaging, ann);
        waitFor("the contacts", () -> ContactsController.getInstance().contactsLoaded);
        app.entry(app.activity.getString(R.string.Contacts));
        app.entry("Bo Chen");
        // The wait covers the full user as well, because the profile's buttons act on it.
        waitFor("the profile and its full user", () -> app.top() instanceof FriendInfoFragment
                && MessagesController.getInstance().getUserFull(bo.id) != null);
    }

    private String alertText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert is showing, so callers can tell "none" apart from an empty
        // message.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private void press(int id) {
        app.activity.findViewById(id).performClick();
    }

    @Test
    public void theProfileOpensTheChatCallsDialsAndBlocksThenUnblocks() throws Exception {
        openProfile();
        assertEquals("Bo Chen", app.title());
        // The profile shows the number formatted with a leading "+".
        assertTrue(app.shown(PhoneFormat.getInstance().format("+" + bo.phone)) != null);

        press(R.id.iv_msg);
        waitFor("the chat", () -> app.top() instanceof ChatActivity && "Bo Chen".equals(app.title()));
        // Back pops the chat and leaves the profile on top.
        app.activity.onBackPressed();
        assertTrue(app.top() instanceof FriendInfoFragment);

        // a call goes to the call service (the dialler here), the phone button to the dialler
        press(R.id.iv_call);
        // The call button starts ACTION_DIAL with "tel:+" followed by the number; the phone button
        // sends "tel:" without the plus.
        Intent call = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+" + bo.phone, call.getDataString());
        press(R.id.iv_phone);
        assertEquals("tel:" + bo.phone, shadowOf(app.activity).getNextStartedActivity().getDataString());

        String block = app.activity.getString(R.string.BlockContact);
        app.shown(block).performClick();
        assertEquals(app.activity.getString(R.string.AreYouSureBlockContact), alertText());
        // Confirming the alert sends the block; the test then waits for the server's list, not the
        // screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the block on the server", () -> ann.blocked.contains(bo.id));
        assertTrue(app.shown(app.activity.getString(R.string.Unblock)) != null);

        app.shown(app.activity.getString(R.string.Unblock)).performClick();
        assertEquals(app.activity.getString(R.string.AreYouSureUnblockContact), alertText());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the unblock on the server", () -> !ann.blocked.contains(bo.id));
        assertTrue(app.shown(block) != null);
    }

    @Test
    public void noCallGoesToOneselfNorToAUserWhoTakesNoCalls() throws Exception {
        // The server flag is set before the profile loads its full user.
        bo.callsAllowed = false;
        openProfile();
        press(R.id.iv_call);
        assertEquals("对方设置不允许呼叫", ShadowToast.getTextOfLatestToast());
        // After the refusal toast, no activity is started.
        assertNull(shadowOf(app.activity).getNextStartedActivity());

        // the own profile, as a chat member's list would open it
        app.activity.onBackPressed();
        // The profile takes the user id in the "user_id" argument; here it is ann's own id.
        Bundle args = new Bundle();
        args.putInt("user_id", ann.id);
        app.top().presentFragment(new FriendInfoFragment(args));
        waitFor("the own profile", () -> "Ann Lee".equals(app.title()));
        press(R.id.iv_call);
        assertEquals("不能呼叫自己", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app.activity).getNextStartedActivity());
    }

    @Test
    public void anAddressBookEntryNotOnTheAppIsInvitedBySms() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Entry 7 has a number not on the app, entry 8 has bo's number, and entry 9 has no number
        // at all.
        AddressBook.add(7, "Cai", "Wen", "+86 138 0000 0707");
        AddressBook.add(8, "Bo", "Chen", "+" + bo.phone);
        AddressBook.add(9, "Dan", null, null);
        Screens.logIn(app.activity, app.messaging, ann);
        waitFor("the contacts", () -> ContactsController.getInstance().contactsLoaded);
        // Bo is on the app: only the others are to invite
        assertEquals(2, ContactsController.getInstance().phoneBookContacts.size());
        assertFalse(ContactsController.getInstance().phoneBookContacts.contains(ContactsController.getInstance().getContact(8)));

        app.entry(app.activity.getString(R.string.Contacts));
        app.entry("Cai Wen");
        assertTrue(app.top() instanceof InviteFriendFragment);
        assertEquals("Cai Wen", app.title());
        assertTrue(app.shown("+86 138 0000 0707") != null);
        app.activity.findViewById(R.id.tvInvite).performClick();
        Intent sms = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms", sms.getData().getScheme());
        assertEquals("+86 138 0000 0707", sms.getData().getSchemeSpecificPart());
        // The SMS body must equal getInviteText(1).
        assertEquals(ContactsController.getInstance().getInviteText(1), sms.getStringExtra("sms_body"));

        // an entry with no number: the invitation has nowhere to go
        app.activity.onBackPressed();
        app.entry(app.activity.getString(R.string.Contacts));
        app.entry("Dan");
        assertEquals("Dan", app.title());
        app.activity.findViewById(R.id.tvInvite).performClick();
        // With no number, pressing invite starts nothing and the invite screen stays on top.
        assertNull(shadowOf(app.activity).getNextStartedActivity());
        assertTrue(app.top() instanceof InviteFriendFragment);
    }
}
