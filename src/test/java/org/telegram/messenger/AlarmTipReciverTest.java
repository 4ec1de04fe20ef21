/*
 * Checks the daily login reminder. Nothing in the test schedules an alarm, so the alarm read here
 * comes from the application's startup. The test replays that alarm's saved intent into
 * AlarmTipReciver by hand. Notification 1 then appears or is removed depending on whether
 * UserConfig holds a current user. The same fired intent is used for both calls, so the stored
 * user is the only thing that differs between them.
 */
package org.telegram.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.LaunchActivity;

@RunWith(RobolectricTestRunner.class)
public class AlarmTipReciverTest {

    @Test
    public void theStartSchedulesTheDailyReminderShownOnlyWhileLoggedOut() {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // getNextScheduledAlarm returns null when startup scheduled nothing, which fails the
        // assertNotNull below.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmManagerTipUtil.ALARM_ACTION, fired.getAction());
        // 24 * 3600 * 1000 is 86,400,000 ms, one day. The L suffix makes the expected value a
        // long, so it is compared as a long with getLongExtra's result.
        assertEquals(24 * 3600 * 1000L, fired.getLongExtra("intervalMillis", 0));
        // at the chosen time, not anywhere in a day-long window
        assertEquals(0, alarm.getWindowLengthMs());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        new AlarmTipReciver().onReceive(app, fired);
        assertNotNull(shadowOf(nm).getNotification(1));
        // Handling the alarm must leave another exact alarm scheduled, again with a zero window.
        assertEquals(0, shadowOf(alarms).getNextScheduledAlarm().getWindowLengthMs());
        // tapping it opens the app
        Intent open = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(LaunchActivity.class.getName(), open.getComponent().getClassName());

        TLRPC.User user = new TLRPC.User();
        user.id = 5;
        UserConfig.setCurrentUser(user);
        new AlarmTipReciver().onReceive(app, fired);
        assertNull(shadowOf(nm).getNotification(1));
    }
}
