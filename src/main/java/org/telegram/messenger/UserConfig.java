/*
 * Holds the signed-in user in a static field and persists it as Gson JSON under the key user in
 * the userconfig preferences. Reads load it lazily, once per applicationContext, so a fresh
 * process reads the stored user back. Every member works under the sync lock. setCurrentUser
 * changes memory only, so saveConfig must follow for the user to survive a restart.
 */
package org.telegram.messenger;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import org.telegram.tgnet.TLRPC;

/** The signed-in user; an activated client is one with a current user, kept across restarts. */
public class UserConfig {

    private static final String PREFS = "userconfig";
    private static final Object sync = new Object();
    private static TLRPC.User currentUser;
    /** The application the config was read for; a new one (a restart) reads it again. */
    private static Context loadedFor;

    private static SharedPreferences preferences() {
        return ApplicationLoader.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void loadConfig() {
        // Compared by identity. The same context means memory is current; a new process starts
        // with loadedFor null and so reads the preferences.
        if (loadedFor == ApplicationLoader.applicationContext) {
            return;
        }
        loadedFor = ApplicationLoader.applicationContext;
        // Cleared first so that a missing key leaves no user behind from an earlier load.
        currentUser = null;
        String user = preferences().getString("user", null);
        if (user != null) {
            currentUser = new Gson().fromJson(user, TLRPC.User.class);
        }
    }

    /** Stores the current user, or removes it when there is none. */
    public static void saveConfig(boolean withFile) {
        synchronized (sync) {
            SharedPreferences.Editor editor = preferences().edit();
            if (currentUser != null) {
                editor.putString("user", new Gson().toJson(currentUser));
            } else {
                editor.remove("user");
            }
            // commit writes synchronously, so the preferences are stored when this returns.
            editor.commit();
        }
    }

    public static boolean isClientActivated() {
        synchronized (sync) {
            loadConfig();
            return currentUser != null;
        }
    }

    public static int getClientUserId() {
        synchronized (sync) {
            loadConfig();
            // 0 means nobody is signed in, for example right after clearConfig.
            return currentUser != null ? currentUser.id : 0;
        }
    }

    public static TLRPC.User getCurrentUser() {
        synchronized (sync) {
            loadConfig();
            return currentUser;
        }
    }

    public static void setCurrentUser(TLRPC.User user) {
        synchronized (sync) {
            // Marks the config as loaded so a later read doesn't replace this user with the stored
            // one.
            loadedFor = ApplicationLoader.applicationContext;
            currentUser = user;
        }
    }

    public static void clearConfig() {
        synchronized (sync) {
            loadedFor = ApplicationLoader.applicationContext;
            currentUser = null;
        }
        // Runs outside the block; saveConfig takes sync itself, sees the null user and removes the
        // stored key.
        saveConfig(true);
    }
}
