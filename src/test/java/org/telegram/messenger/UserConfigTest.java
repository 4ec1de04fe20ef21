/*
 * Checks that UserConfig's login state survives a simulated process restart and is wiped by
 * clearConfig. The restart only replaces ApplicationLoader.applicationContext with a new wrapper
 * of the same application. So only what saveConfig wrote to the application's preferences can
 * carry the state across.
 */
package org.telegram.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.tgnet.TLRPC;

@RunWith(RobolectricTestRunner.class)
public class UserConfigTest {

    @Test
    public void activationIsKeptAcrossARestartUntilClearConfig() {
        // Relies on a fresh Robolectric application for each test, so no user is activated at the
        // start.
        assertFalse(UserConfig.isClientActivated());
        TLRPC.User user = new TLRPC.User();
        user.id = 42;
        user.phone = "8613800000000";
        // as the login delegates store a signed-in user
        UserConfig.clearConfig();
        UserConfig.setCurrentUser(user);
        UserConfig.saveConfig(true);

        restart();
        assertTrue(UserConfig.isClientActivated());
        assertEquals(42, UserConfig.getClientUserId());
        assertEquals("8613800000000", UserConfig.getCurrentUser().phone);

        UserConfig.clearConfig();
        restart();
        assertFalse(UserConfig.isClientActivated());
        // 0 is the id reported once no user is stored.
        assertEquals(0, UserConfig.getClientUserId());
    }

    /** A new process: the stored preferences stay, the application is a new one. */
    private static void restart() {
        ApplicationLoader.applicationContext = new ContextWrapper(RuntimeEnvironment.getApplication());
    }
}
