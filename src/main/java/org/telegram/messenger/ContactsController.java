/*
 * Keeps one process's contact state in a singleton. loadContacts sends the server request and
 * reads the address book on the thread that delivers the answer. It then swaps contacts,
 * contactsBook and phoneBookContacts on the UI thread and posts the notification. The load and
 * cleanup replace these collections whole rather than changing them in place, so a reader holding
 * an old reference keeps a consistent snapshot. contactsLoaded is true from a completed load until
 * the next cleanup.
 */
package org.telegram.messenger;

import android.Manifest;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;

import com.dalvonex.tbox.share.DefaultContent;

import org.telegram.PhoneFormat.PhoneFormat;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * Contacts of the signed-in user: the app contacts the messaging server keeps (contacts, their users in
 * MessagesController) and the device's address book (contactsBook by its contact id; phoneBookContacts are its
 * entries whose numbers are on no app contact, the people to invite). loadContacts reads both and posts
 * contactsDidLoaded. Also the display-name rule and the app account.
 */
public class ContactsController {

    private static final ContactsController Instance = new ContactsController();

    /** An address-book entry: its id in the device's contacts, its names and its numbers as written there. */
    public static class Contact {
        /**
         * The key of contactsBook; one Contact gathers all the data rows with this id.
         */
        public int contact_id;
        public String first_name;
        public String last_name;
        /**
         * Numbers as stored in the address book, with their spaces and signs; matching reduces
         * them to digits.
         */
        public ArrayList<String> phones = new ArrayList<>();
    }

    public ArrayList<TLRPC.TL_contact> contacts = new ArrayList<>();
    public HashMap<Integer, Contact> contactsBook = new HashMap<>();
    public ArrayList<Contact> phoneBookContacts = new ArrayList<>();
    /**
     * volatile, so threads other than the UI thread see the flag the UI thread sets.
     */
    public volatile boolean contactsLoaded;

    public static ContactsController getInstance() {
        return Instance;
    }

    /**
     * Keeps the system account of the signed-in user in step after a login. The app declares no account
     * authenticator (AndroidManifest.xml), so there is no system account to add or remove.
     */
    public void checkAppAccount() {
    }

    /** First and last name joined by a space; a missing or blank part is left out, so both missing give "". */
    public static String formatName(String firstName, String lastName) {
        // Each part is trimmed first: " Ann " with null gives "Ann", and null with "Lee" gives
        // "Lee".
        String first = firstName != null ? firstName.trim() : "";
        String last = lastName != null ? lastName.trim() : "";
        if (first.length() == 0) {
            return last;
        }
        return last.length() == 0 ? first : first + " " + last;
    }

    /**
     * Loads the app contacts from the messaging server and reads the address book (when the app may read the
     * device's contacts); contactsDidLoaded tells the screens.
     */
    public void loadContacts() {
        ConnectionsManager.getInstance().sendRequest(new TLRPC.TL_contacts_getContacts(), new RequestDelegate() {
            @Override
            public void run(final TLObject response, TLRPC.TL_error error) {
                // An error or any other answer leaves the old state in place and posts nothing.
                if (!(response instanceof TLRPC.TL_contacts_contacts)) {
                    return;
                }
                // The address book is read here, off the UI thread, and only the finished map is
                // handed over.
                final HashMap<Integer, Contact> book = readContacts();
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        TLRPC.TL_contacts_contacts res = (TLRPC.TL_contacts_contacts) response;
                        HashSet<String> appPhones = new HashSet<>();
                        for (TLRPC.User user : res.users) {
                            // Users go into MessagesController before the notification, so screens
                            // that react to it find them.
                            MessagesController.getInstance().putUser(user, false);
                            if (user.phone != null) {
                                // The server's phone strings are compared as they arrive, against
                                // address-book numbers reduced to digits.
                                appPhones.add(user.phone);
                            }
                        }
                        contacts = res.contacts;
                        contactsBook = book;
                        ArrayList<Contact> toInvite = new ArrayList<>();
                        for (Contact contact : book.values()) {
                            boolean onApp = false;
                            for (String phone : contact.phones) {
                                // One matching number marks the whole entry as on the app. The
                                // match needs identical digits: "+86 138-0000-0003" matches a user
                                // phone "8613800000003", but the same number stored without 86
                                // does not.
                                onApp |= appPhones.contains(PhoneFormat.stripExceptNumbers(phone));
                            }
                            if (!onApp) {
                                // An entry with no numbers also lands in the invite list.
                                toInvite.add(contact);
                            }
                        }
                        phoneBookContacts = toInvite;
                        // Set before the notification, so listeners see contactsLoaded as true.
                        contactsLoaded = true;
                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.contactsDidLoaded);
                    }
                });
            }
        });
    }

    /** The device's address book by contact id: names and numbers; empty while the app may not read it. */
    private HashMap<Integer, Contact> readContacts() {
        // Keeps contacts in the order the cursor returned them.
        LinkedHashMap<Integer, Contact> book = new LinkedHashMap<>();
        if (ContextCompat.checkSelfPermission(ApplicationLoader.applicationContext, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            // Without the permission the book is empty, so no one is offered for invitation.
            return book;
        }
        ContentResolver resolver = ApplicationLoader.applicationContext.getContentResolver();
        String[] projection = {ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1,
                ContactsContract.Data.DATA2, ContactsContract.Data.DATA3};
        // Phone rows and name rows come back in one query, and the map gathers the rows of each
        // contact id.
        String selection = ContactsContract.Data.MIMETYPE + " IN (?, ?)";
        String[] args = {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
        // try-with-resources closes the cursor; a null cursor skips the loop.
        try (Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, projection, selection, args, null)) {
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(0);
                Contact contact = book.get(id);
                if (contact == null) {
                    contact = new Contact();
                    contact.contact_id = id;
                    book.put(id, contact);
                }
                if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(cursor.getString(1))) {
                    // A phone row without a number is skipped.
                    if (cursor.getString(2) != null) {
                        contact.phones.add(cursor.getString(2));
                    }
                } else {
                    // For a name row, DATA2 and DATA3 are the given and family names; a second
                    // name row for the same contact overwrites the first.
                    contact.first_name = cursor.getString(3);
                    contact.last_name = cursor.getString(4);
                }
            }
        } catch (Exception e) {
            // A failing query is logged, and the rows read so far are still returned.
            FileLog.e(e);
        }
        return book;
    }

    /** Forgets the contacts of the account that signed out. */
    public void cleanup() {
        contacts = new ArrayList<>();
        contactsBook = new HashMap<>();
        phoneBookContacts = new ArrayList<>();
        // contactsLoaded goes false along with the emptied collections.
        contactsLoaded = false;
    }

    /** The address-book entry of the id, as the last loadContacts read it; null when there is none. */
    public Contact getContact(int contactId) {
        // Reads the map the last load installed; null before any load and after cleanup.
        return contactsBook.get(contactId);
    }

    /** The text of an invitation to the app by SMS, with its download link. */
    public String getInviteText(int contacts) {
        return DefaultContent.text;
    }

    /** Removes the users from the account's contacts on the server (a scanned user who was not added). */
    public void deleteContact(ArrayList<TLRPC.User> users) {
        TLRPC.TL_contacts_deleteContacts req = new TLRPC.TL_contacts_deleteContacts();
        for (TLRPC.User user : users) {
            // Null entries are skipped.
            if (user != null) {
                req.id.add(user.id);
            }
        }
        // An empty list sends no request. The request has no callback, so its outcome is not
        // observed.
        if (!req.id.isEmpty()) {
            ConnectionsManager.getInstance().sendRequest(req, null);
        }
    }
}
