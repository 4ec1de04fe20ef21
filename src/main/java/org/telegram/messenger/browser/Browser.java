package org.telegram.messenger.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.telegram.ui.LaunchActivity;

public class Browser {

    /** tbox:// links are the app's own and go to LaunchActivity; web links open in the in-app browser. */
    public static void openUrl(Context context, String url) {
        if (context == null || url == null) {
            return;
        }
        Uri uri = Uri.parse(url);
        Intent intent;
        if ("tbox".equalsIgnoreCase(uri.getScheme())) {
            intent = new Intent(Intent.ACTION_VIEW, uri, context, LaunchActivity.class);
        } else {
            // the in-app browser takes its page in the extra "url"
            intent = new Intent().setClassName(context, "com.dalvonex.tbox.web.BrowserActivity");
            intent.putExtra("url", url);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
