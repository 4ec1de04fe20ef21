/*
 * Calls GetGroupNamesApiManager against a newly started replacement server. It checks that the
 * registered callback receives code 0 and the four group names in the server's order.
 */
package com.dalvonex.tbox.groupinit;

import static org.junit.Assert.assertEquals;
import static org.telegram.ui.Screens.waitFor;

import com.dalvonex.stubserver.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class GetGroupNamesApiManagerTest {

    @Test
    public void getGroupNamesDeliversTheChannelsNamesToTheCallbacks() throws Exception {
        ReplacementServer.start(RuntimeEnvironment.getApplication());
        AtomicReference<GroupNamesResult> result = new AtomicReference<>();
        GetGroupNamesApiCallback callback = new GetGroupNamesApiCallback() {
            @Override
            public void onGetGroupNameFinish(GroupNamesResult groupNamesResult) {
                result.set(groupNamesResult);
            }
        };
        // The manager is a shared instance, so finally removes the callback even when the wait
        // fails.
        GetGroupNamesApiManager.getInstance().registerCallback(callback);
        try {
            GetGroupNamesApiManager.getInstance().getGroupNames("guanwang", "1.0");
            waitFor("the group names", () -> result.get() != null);
        } finally {
            GetGroupNamesApiManager.getInstance().unregisterCallback(callback);
        }

        // Code 0 marks a successful answer.
        assertEquals(0, result.get().getCode());
        assertEquals(Arrays.asList("TBox Official", "Bitcoin Talk", "Ethereum Builders", "Token Market News"),
                result.get().getData());
    }
}
