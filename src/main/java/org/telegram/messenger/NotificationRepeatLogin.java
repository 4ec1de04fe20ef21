/*
 * Receives an intent on the IntentService worker thread and hands the repeat login-tip call to the
 * UI thread.
 */
package org.telegram.messenger;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

public class NotificationRepeatLogin extends IntentService {

    public NotificationRepeatLogin() {
        super("NotificationRepeatLogin");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Posting returns at once, so the service may finish before the call runs.
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                NotificationsController.getInstance().repeatNotificationTipLogin();
            }
        });
    }
}
