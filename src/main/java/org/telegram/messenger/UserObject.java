/*
 * Derives display names for TLRPC.User values, using the localized HiddenName text for a null user
 * or an empty name. It also tells whether a user is the signed-in account, by comparing with
 * UserConfig, or the service account.
 */
package org.telegram.messenger;

import org.telegram.PhoneFormat.PhoneFormat;
import org.telegram.tgnet.TLRPC;

/** How a user is named and recognised on screen. */
public class UserObject {

    /** The id of the TBox service account, which writes the service notices. */
    public static final int TELEBOX_ID = 777000;

    /** The full name, else the formatted phone number; a missing user is a deleted account. */
    public static String getUserName(TLRPC.User user) {
        if (user == null) {
            return LocaleController.getString("HiddenName", R.string.HiddenName);
        }
        String name = ContactsController.formatName(user.first_name, user.last_name);
        // With an empty name and phone 123, the result is the formatted "+123". With no phone
        // either, the empty name itself is returned.
        return name.length() != 0 || user.phone == null || user.phone.length() == 0 ? name : PhoneFormat.getInstance().format("+" + user.phone);
    }

    public static String getFirstName(TLRPC.User user) {
        if (user == null) {
            return LocaleController.getString("HiddenName", R.string.HiddenName);
        }
        String name = user.first_name;
        if (name == null || name.length() == 0) {
            // The last name stands in when the first name is null or empty; if both are,
            // HiddenName is returned.
            name = user.last_name;
        }
        return name != null && name.length() > 0 ? name : LocaleController.getString("HiddenName", R.string.HiddenName);
    }

    public static boolean isUserSelf(TLRPC.User user) {
        // The id != 0 check stops a user with id 0 from matching while nobody is signed in, since
        // getClientUserId then returns 0.
        return user != null && user.id != 0 && user.id == UserConfig.getClientUserId();
    }

    public static boolean isTelebox(TLRPC.User user) {
        return user != null && user.id == TELEBOX_ID;
    }
}
