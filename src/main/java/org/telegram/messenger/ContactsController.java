package org.telegram.messenger;

/** Contacts of the signed-in user; here the display-name rule and the app account. */
public class ContactsController {

    private static final ContactsController Instance = new ContactsController();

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
        String first = firstName != null ? firstName.trim() : "";
        String last = lastName != null ? lastName.trim() : "";
        if (first.length() == 0) {
            return last;
        }
        return last.length() == 0 ? first : first + " " + last;
    }
}
