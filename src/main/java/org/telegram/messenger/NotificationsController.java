/*
 * Schedules the repeated login tip. The single instance registers for appDidLogout when it is
 * first created, and each logout sets a wakeup alarm REPEAT_TIP_LOGIN_MS ahead that starts
 * NotificationRepeatLogin. repeatNotificationTipLogin then hands AlarmTipReciver an ALARM_ACTION
 * intent directly, which decides whether to show or remove the tip.
 */
package org.telegram.messenger;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * The app's notifications; here the repeated login tip. A logout makes the tip due an hour later:
 * the alarm starts NotificationRepeatLogin, which calls repeatNotificationTipLogin.
 */
public class NotificationsController implements NotificationCenter.NotificationCenterDelegate {

    /** How long after a logout the login tip shows again, as the messenger repeats a notification. */
    public static final long REPEAT_TIP_LOGIN_MS = 60 * 60 * 1000L;

    private static volatile NotificationsController Instance;

    public static NotificationsController getInstance() {
        NotificationsController localInstance = Instance;
        if (localInstance == null) {
            synchronized (NotificationsController.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new NotificationsController();
                }
            }
        }
        return localInstance;
    }

    private NotificationsController() {
        // Registration happens in the constructor, so a logout posted before the first getInstance
        // call is never seen here.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.appDidLogout);
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter.appDidLogout) {
            scheduleRepeatNotificationTipLogin();
        }
    }

    public void scheduleRepeatNotificationTipLogin() {
        Context context = ApplicationLoader.applicationContext;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Without the alarm service nothing is scheduled and the logout goes on unaffected.
        if (alarmManager == null) {
            return;
        }
        Intent repeat = new Intent(context, NotificationRepeatLogin.class);
        // Request code 0 and no flags yield an equal PendingIntent every time. AlarmManager.set
        // replaces an alarm with a matching intent, so a second logout moves the pending alarm
        // rather than adding another.
        PendingIntent pintent = PendingIntent.getService(context, 0, repeat, 0);
        // Elapsed realtime counts through deep sleep and ignores wall-clock changes. A logout at
        // elapsed 5,000 ms makes the alarm due at 3,605,000 ms.
        long due = SystemClock.elapsedRealtime() + REPEAT_TIP_LOGIN_MS;
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, due, pintent);
    }

    /**
     * Shows the login tip of AlarmTipReciver while nobody is logged in, and removes it otherwise.
     */
    public void repeatNotificationTipLogin() {
        // The receiver's onReceive is called directly rather than through a broadcast, so it runs
        // synchronously on the caller's thread.
        Intent tip = new Intent(AlarmManagerTipUtil.ALARM_ACTION);
        new AlarmTipReciver().onReceive(ApplicationLoader.applicationContext, tip);
    }
}
