/*
 * Looks up user-facing strings from the app's own resources, formatting arguments and choosing
 * singular or plural by count.
 */
package org.telegram.messenger;

import android.content.Context;

public class LocaleController {

    /** The string resource resId; the key names it in a language pack, of which the app ships none. */
    public static String getString(String key, int resId) {
        // The key is not used here; only resId selects the text.
        return ApplicationLoader.applicationContext.getString(resId);
    }

    public static String formatString(String key, int resId, Object... args) {
        return ApplicationLoader.applicationContext.getString(resId, args);
    }

    /** The string key_one or key_other (e.g. Seconds_one), formatted with count. */
    public static String formatPluralString(String key, int count) {
        Context context = ApplicationLoader.applicationContext;
        // Only a count of exactly 1 picks "_one": 0, 2 and negative counts all pick "_other", so
        // ("Seconds", 0) looks up Seconds_other.
        String name = key + (count == 1 ? "_one" : "_other");
        int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // getIdentifier returns 0 when no such string exists, so a missing name shows as
        // "LOC_ERR:Seconds_other" instead of throwing.
        if (resId == 0) {
            return "LOC_ERR:" + name;
        }
        return context.getString(resId, count);
    }
}
