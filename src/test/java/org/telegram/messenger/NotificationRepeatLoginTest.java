/*
 * Follows a logout through to the repeated login tip. The test stores a user, logs out, and picks
 * the scheduled alarm whose PendingIntent starts a service. It bounds that alarm's trigger time,
 * then runs NotificationRepeatLogin's handler directly with the alarm's saved intent. Notification
 * 1 must show after the first run and be gone after the user is stored again and the handler runs
 * a second time.
 */
package org.telegram.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.telegram.tgnet.TLRPC;

/**
 * A logout makes NotificationsController's repeated login tip due an hour later; the alarm starts
 * NotificationRepeatLogin, which shows the tip while nobody is logged in and removes it otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationRepeatLoginTest {

    @Test
    public void anHourAfterALogoutTheRepeatedTipShowsUntilSomeoneLogsIn() {
        Application app = RuntimeEnvironment.getApplication();
        TLRPC.User user = new TLRPC.User();
        user.id = 46;
        UserConfig.setCurrentUser(user);
        // Taken before performLogout, so the time the alarm was set can be bounded from both
        // sides.
        long loggedOut = SystemClock.elapsedRealtime();
        MessagesController.getInstance().performLogout(true);

        PendingIntent due = null;
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Alarms whose PendingIntent does not start a service are skipped. If several do, the last
        // one found is the one kept.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).isServiceIntent()) {
                due = alarm.operation;
                // Subtracting the delay gives back the moment the alarm was set. With a delay D, a
                // logout at 10,000 ms gives a trigger at 10,000 + D; subtracting D gives 10,000,
                // which lies between the time taken before logout and now.
                long afterLogout = alarm.triggerAtTime - NotificationsController.REPEAT_TIP_LOGIN_MS;
                assertTrue(loggedOut <= afterLogout && afterLogout <= SystemClock.elapsedRealtime());
            }
        }
        assertNotNull(due);
        Intent start = shadowOf(due).getSavedIntent();
        assertEquals(NotificationRepeatLogin.class.getName(), start.getComponent().getClassName());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        repeat(start);
        assertNotNull(shadowOf(nm).getNotification(1));

        // Only storing the user changes before the second run; no login flow is involved.
        UserConfig.setCurrentUser(user);
        repeat(start);
        assertNull(shadowOf(nm).getNotification(1));
    }

    /** The alarm's start of the service: its work thread posts the tip to the main thread. */
    private static void repeat(Intent start) {
        // onHandleIntent is called directly on the created service, so the handler runs on the
        // test thread. idle then runs whatever it posted to the main looper, which is where the
        // tip is shown or removed.
        Robolectric.buildIntentService(NotificationRepeatLogin.class, start).create().get().onHandleIntent(start);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
