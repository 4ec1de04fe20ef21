/*
 * Schedules and cancels exact wake-up alarms that broadcast ALARM_ACTION, each carrying the alarm
 * id and a repeat interval as extras. setAlarm works out the first firing time from an hour, a
 * minute and an optional weekday. From API 19 on, an alarm fires only once, and the receiver
 * schedules the next one through setAlarmTime using the interval extra. Below API 19,
 * AlarmManager's own repeating alarm is used instead.
 */
package org.telegram.messenger;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;

/**
 * Description: AlarmManager 设置定时任务发广播通知没有登陆的提醒
 */

public class AlarmManagerTipUtil {

    /**
     * 定时任务action
     */
    public static final String ALARM_ACTION = "org.telegram.telebox.tip.user.login";

    /**
     * @param intent intent.putExtra("intervalMillis", intervalMillis);传毫秒时间间隔。
     *               intent.putExtra("id", id);对应广播的id。
     * @param now    触发时间。
     */
    public static void setAlarmTime(Context context, long now, Intent intent) {
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }
        // The request code comes from the "id" extra, and FLAG_CANCEL_CURRENT replaces any earlier
        // PendingIntent with that code and action, so the new extras are used.
        PendingIntent sender = PendingIntent.getBroadcast(context,
                intent.getIntExtra("id", 0), intent, PendingIntent.FLAG_CANCEL_CURRENT);
        if (Build.VERSION.SDK_INT >= 19) {
            // Fires at the given time. Below API 19 nothing is scheduled.
            am.setExact(AlarmManager.RTC_WAKEUP, now, sender);
        }
    }

    public static void cancelAlarm(Context context, String repeat_tip_login, int requestCode) {
        // To match an alarm from setAlarm, pass ALARM_ACTION and the same alarmId;
        // AlarmManager.cancel compares intents by filterEquals, which ignores extras.
        Intent intent = new Intent(repeat_tip_login);
        PendingIntent sender = PendingIntent.getBroadcast(context,
                requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager)context
                .getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        alarmManager.cancel(sender);
        Log.d("repeat_tip_login", "取消通知");
    }

    /**
     * @param repeatModel   重复规则的模式
     * @param tip_time_hour 提醒时间小时
     * @param tip_time_min  提醒时间分钟
     * @param alarmId       广播Id
     * @param dayOfWeek     选择一周中的某天提醒
     */
    public static void setAlarm(Context ctx, int repeatModel, int tip_time_hour, int tip_time_min, int alarmId, int dayOfWeek) {
        long intervalMillis = 0;
        AlarmManager am = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
        if (am == null) { return; }

        Calendar c = Calendar.getInstance();
        // Seconds are set to 10; the date stays today and milliseconds keep their current value.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), tip_time_hour, tip_time_min, 10);

        switch (repeatModel) {
            case 0: // 不重复
                break;
            case 1: // 每天
                // 86,400,000 ms; the weekly value is 604,800,000 ms, which still fits in an int.
                intervalMillis = 24 * 1000 * 3600;
                break;
            case 2: // 一周
                intervalMillis = 7 * 24 * 3600 * 1000;
                break;
            default: // 不重复
                break;
        }

        Intent intent = new Intent(ALARM_ACTION);
        intent.putExtra("intervalMillis", intervalMillis);
        intent.putExtra("id", alarmId);

        PendingIntent sender = PendingIntent.getBroadcast(ctx, alarmId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        if (Build.VERSION.SDK_INT >= 19) {
            // setExact fires once at the chosen time; AlarmTipReciver makes it repeat by scheduling
            // again.
            am.setExact(AlarmManager.RTC_WAKEUP, triggerTimeMillis(dayOfWeek, c.getTimeInMillis()), sender);
        } else {
            if (repeatModel == 0) {
                // This one-shot branch uses today's time directly, without the next-occurrence
                // adjustment.
                am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), sender);
            } else {
                am.setRepeating(AlarmManager.RTC_WAKEUP, triggerTimeMillis(dayOfWeek, c.getTimeInMillis()), intervalMillis, sender);
            }
        }
        Log.d("repeat_tip_login", "开启定时");
    }

    /**
     * 计算一周中某一天某个时间提醒的时间毫秒数
     *
     * @param dayOfWeek       某一天
     * @param selectTimeMills 某个时间毫秒数
     * @return 触发时间毫秒数
     */
    private static long triggerTimeMillis(int dayOfWeek, long selectTimeMills) {
        //选择的定时时间
        long time = selectTimeMills;
        // A dayOfWeek of 0 means any day. Example: asked for 17:00:10 at 18:00, the time has
        // passed, so one day is added and it fires tomorrow at 17:00:10.
        if (dayOfWeek == 0) {
            //当前时间已经超过设定的时间，则设置为明天，不然会立即触发闹钟
            if (time <= System.currentTimeMillis()) {
                time = time + 24 * 3600000;
            }
        } else {
            //根据当前日期是星期几，设置需要循环的时间间隔
            //需要将系统的一周的第一天 改为 以周一为一周的第一天
            int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK); //系统日历星期天为第一天
            // Converts Calendar's Sunday-first numbering into 1 = Monday through 7 = Sunday, the
            // numbering dayOfWeek uses.
            if (Calendar.SUNDAY == today) {
                today = 7;
            } else if (Calendar.MONDAY == today) {
                today = 1;
            } else if (Calendar.TUESDAY == today) {
                today = 2;
            } else if (Calendar.WEDNESDAY == today) {
                today = 3;
            } else if (Calendar.THURSDAY == today) {
                today = 4;
            } else if (Calendar.FRIDAY == today) {
                today = 5;
            } else if (Calendar.SATURDAY == today) {
                today = 6;
            }

            //当选择的星期比今天大，时间=(dayOfWeek-today)*24 * 3600*1000
            //当选择的星期比今天小，时间=(dayOfWeek-today+7)*24 * 3600*1000天
            //当选择的星期和今天相等，需要判断时间是否过期，过期执行下一个星期
            if (dayOfWeek == today) {
                // Same weekday: a time already passed moves a full week ahead.
                if (time <= System.currentTimeMillis()) {
                    time = time + 7 * 24 * 3600000;
                }
            } else {
                if (dayOfWeek > today) {
                    time = time + (dayOfWeek - today) * 24 * 3600 * 1000;
                } else if (dayOfWeek < today) {
                    // Example: today is Wednesday (3) and Monday (1) is chosen, so 1 - 3 + 7 = 5
                    // days are added.
                    time = time + (dayOfWeek - today + 7) * 24 * 3600 * 1000;
                } else {
                    time = 0;
                }
            }
        }
        return time;
    }

    public static void setAlarmTipData(Context context) {
        // Repeats daily at 17:00 with alarm id 100 and no weekday filter.
        setAlarm(context, 1, 17, 0, 100, 0);
    }
}
