/*
 * Maps colour keys to ARGB ints in a static table filled once when the class loads; getColor reads
 * it and never returns null.
 */
package org.telegram.ui.ActionBar;

import java.util.HashMap;

/**
 * The colours of the app's screens, looked up by key.
 */
public class Theme {

    public static final String key_actionBarDefault = "actionBarDefault";
    public static final String key_actionBarDefaultTitle = "actionBarDefaultTitle";
    public static final String key_actionBarDefaultSearchPlaceholder = "actionBarDefaultSearchPlaceholder";
    public static final String key_avatar_backgroundBlue = "avatar_backgroundBlue";
    public static final String key_avatar_backgroundInProfileBlue = "avatar_backgroundInProfileBlue";

    /**
     * Each key string equals its constant's name without the key_ prefix, and only the keys put
     * here resolve.
     */
    private static final HashMap<String, Integer> colors = new HashMap<>();

    static {
        colors.put(key_actionBarDefault, 0xff1094ff);
        colors.put(key_actionBarDefaultTitle, 0xffffffff);
        colors.put(key_actionBarDefaultSearchPlaceholder, 0x88ffffff);
        colors.put(key_avatar_backgroundBlue, 0xff65aadd);
        colors.put(key_avatar_backgroundInProfileBlue, 0xff5085b1);
    }

    /**
     * Unknown keys give black.
     */
    public static int getColor(String key) {
        Integer color = colors.get(key);
        // Unboxing only a found value avoids a NullPointerException for unknown keys.
        return color != null ? color : 0xff000000;
    }
}
