/*
 * Opens a link by its scheme, compared ignoring case: the app's own scheme goes to LaunchActivity
 * with the Uri as an ACTION_VIEW intent, and every other link goes to the in-app browser screen. A
 * null context or url does nothing.
 */
package org.telegram.messenger.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalvonex.tbox.web.BrowserActivity;

import org.telegram.ui.LaunchActivity;

public class Browser {

    /** tbox:// links are the app's own and go to LaunchActivity; web links open in the in-app browser. */
    public static void openUrl(Context context, String url) {
        if (context == null || url == null) {
            return;
        }
        Uri uri = Uri.parse(url);
        if (!"tbox".equalsIgnoreCase(uri.getScheme())) {
            BrowserActivity.openUrl(context, url);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri, context, LaunchActivity.class);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK,
        // otherwise Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
