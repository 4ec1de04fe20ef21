package org.telegram.messenger;

/** Contacts of the signed-in user; here only the display-name rule. */
public class ContactsController {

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
