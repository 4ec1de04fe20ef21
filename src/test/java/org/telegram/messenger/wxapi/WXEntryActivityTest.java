/*
 * Builds the response intent a share SDK sends back after a share. It checks that the package
 * manager resolves that intent to an exported WXEntryActivity. It then launches the activity with
 * the intent and expects the activity to finish by itself.
 */
package org.telegram.messenger.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * After a share WeChat starts <package>.wxapi.WXEntryActivity with its response; the entry takes it and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void theWeChatResponseIsTakenByTheExportedEntry() {
        Context app = RuntimeEnvironment.getApplication();
        // the intent of the WeChat SDK: the entry named after the package, the response in its extras
        Intent response = new Intent()
                .setComponent(new ComponentName(app.getPackageName(), app.getPackageName() + ".wxapi.WXEntryActivity"))
                .putExtra("_mmessage_sdkVersion", 0x25000000)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_content", "weixin://sendresp?appid=wx0")
                .putExtra("_wxapi_command_type", 2)
                .putExtra("_wxapi_baseresp_errcode", 0)
                .putExtra("_wxapi_baseresp_transaction", "webpage1");
        // resolveActivity goes by the manifest declarations. This fails if the entry is not
        // declared under the package name plus .wxapi.WXEntryActivity. Exported must be true
        // because the response is started by another app.
        ActivityInfo entry = app.getPackageManager().resolveActivity(response, 0).activityInfo;
        assertEquals(WXEntryActivity.class.getName(), entry.name);
        assertTrue(entry.exported);

        // setup takes the activity through create, start and resume. isFinishing being true shows
        // that finish was called while the response was handled.
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, response).setup().get();
        assertTrue(activity.isFinishing());
    }
}
