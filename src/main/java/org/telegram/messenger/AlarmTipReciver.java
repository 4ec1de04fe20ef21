/*
 * Handles the login-reminder alarm broadcast. It first schedules the next alarm when the intent
 * carries a repeat interval. It then clears notification 1 and, if the client is not activated,
 * posts it again as a high-priority reminder. Tapping the reminder opens LaunchActivity.
 */
package org.telegram.messenger;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.dalvonex.tbox.util.DateUtils;
import com.dalvonex.tbox.util.NotificationColorUtils;
import com.umeng.socialize.utils.ContextUtil;

import org.telegram.ui.LaunchActivity;

/**
 * Description:接收定时任务广播 - 登陆提醒
 */


public class AlarmTipReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A zero interval marks a one-off alarm, so no next alarm is scheduled.
        long intervalMillis = intent.getLongExtra("intervalMillis", 0);
        if (intervalMillis != 0) {
            long now = System.currentTimeMillis();
            // The received intent is passed back unchanged, so its id and interval extras carry
            // over to the next alarm. The next time is counted from now, not from the planned
            // firing time.
            AlarmManagerTipUtil.setAlarmTime(context, now + intervalMillis, intent);
        }
        // 如果收到广播的时候，没有登陆，则发一个登陆通知，如果登陆了，则取消通知
        NotificationManagerCompat nm = NotificationManagerCompat.from(ApplicationLoader.applicationContext);
        // Uses notification id 1 in both branches, so at most one reminder is ever shown.
        if (UserConfig.isClientActivated()) {
            nm.cancel(1);
        } else {
            try {
                // Clearing first means the reminder is posted fresh, with the current time,
                // instead of updating the old one.
                nm.cancel(1);
                RemoteViews contentTip = new RemoteViews(ContextUtil.getPackageName(), R.layout.notification_tip);
                contentTip.setImageViewResource(R.id.notification_image, R.drawable.ic_launcher);
                String hhmmTimeStr = DateUtils.getHHmmTimeStr(System.currentTimeMillis());
                contentTip.setTextViewText(R.id.tv_show_time, hhmmTimeStr);
                contentTip.setTextColor(R.id.tv_show_time, NotificationColorUtils.getNotificationColor(context));
                contentTip.setTextViewText(R.id.notification_content, LocaleController.getString("tip_user_to_join", R.string.tip_user_to_join));
                contentTip.setTextColor(R.id.notification_content, NotificationColorUtils.getNotificationColor(context));
                Intent intentApp = new Intent(ApplicationLoader.applicationContext, LaunchActivity.class);
                // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
                // reminder.
                PendingIntent contentIntent1 = PendingIntent.getActivity(
                        ApplicationLoader.applicationContext,
                        1, intentApp, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(LocaleController.getString("tip_user_to_join", R.string.tip_user_to_join));
                bigTextStyle.setBigContentTitle(LocaleController.getString("AppName", R.string.AppName));
                NotificationCompat.Builder builder = new NotificationCompat.Builder(ApplicationLoader.applicationContext)
                        .setContentTitle(LocaleController.getString("AppName", R.string.AppName))
                        .setContentText(LocaleController.getString("tip_user_to_join", R.string.tip_user_to_join))
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setAutoCancel(true)
                        .setCustomContentView(contentTip)
                        .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                        .setStyle(bigTextStyle)
                        .setContentIntent(contentIntent1);

                // Set on the builder, so it applies on systems that read notification priority
                // rather than channel importance.
                builder.setPriority(Notification.PRIORITY_HIGH);
                Notification notification = builder.build();
                nm.notify(1, notification);
                Log.d("repeat_tip_login", "登录通知提醒");
            } catch (Exception e) {
                // Any failure while building or posting is logged, and the broadcast still
                // completes.
                FileLog.e(e.getMessage());
            }
        }
    }
}
