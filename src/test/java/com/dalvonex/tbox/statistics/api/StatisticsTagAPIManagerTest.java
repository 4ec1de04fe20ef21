/*
 * Sends a launch event and the device record through StatisticsTagAPIManager, then reads what the
 * server state received. The event count is taken first, so the new event can be found by index
 * even when earlier tests left events behind. waitFor polls until both uploads, which finish off
 * the test thread, have arrived.
 */
package com.dalvonex.tbox.statistics.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.telegram.ui.Screens.waitFor;

import android.content.Context;

import com.dalvonex.stubserver.ReplacementServer;
import com.dalvonex.stubserver.State;
import com.dalvonex.tbox.statistics.api.request.UploadDeviceInfoInfoRequest;
import com.dalvonex.tbox.util.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTagAPIManagerTest {

    @Test
    public void launchEventAndDeviceRegistrationReachTheServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        State server = ReplacementServer.start(context);
        int before = server.events.size();
        StatisticsTagAPIManager statistics = StatisticsTagAPIManager.newInstance(context);

        statistics.uploadUserHandlerInfo(StatisticsTagAPIManager.AT_LAUNCH, "8613800000003");
        statistics.uploadDeviceInfo(context);
        String deviceId = CommonUtils.getUniqueId(context);
        waitFor("the event and the device", () -> server.events.size() > before && server.devices.containsKey(deviceId));

        // The first event appended after the starting count is the launch event. Its unique_val
        // must equal the id CommonUtils derives for this context.
        Map<String, String> event = server.events.get(before);
        assertEquals("android_tbox_launch_guanwang", event.get("type"));
        assertEquals(deviceId, event.get("unique_val"));
        assertEquals("8613800000003", event.get("phone_num"));
        // The device record is keyed by that same unique id and carries the app version.
        assertEquals("1.4.0.1", server.devices.get(deviceId).get("app_version"));
        // the phone number and user id go encrypted
        assertTrue(new UploadDeviceInfoInfoRequest(context).getUrl().startsWith("https://"));
    }
}
