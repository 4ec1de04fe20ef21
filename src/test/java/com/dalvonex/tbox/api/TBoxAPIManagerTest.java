/*
 * Robolectric tests that call TBoxAPIManager.uploadUserInfo against a replacement server started
 * fresh before each test. The helper upload turns the asynchronous callback into a blocking call
 * by storing the result in an AtomicReference and polling it with waitFor. The tests check both
 * the code the callback receives and the profiles the server kept.
 */
package com.dalvonex.tbox.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.telegram.ui.Screens.waitFor;

import android.content.Context;

import com.dalvonex.base.ApiHostManager;
import com.dalvonex.stubserver.ReplacementServer;
import com.dalvonex.stubserver.State;
import com.dalvonex.tbox.api.entity.TBoxAPIResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class TBoxAPIManagerTest {

    private Context context;
    private State server;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = ReplacementServer.start(context);
    }

    @Test
    public void uploadUserInfoStoresTheProfileOnTheServer() throws Exception {
        TBoxAPIResult<String> result = upload("8613800000001", "李雷 Lei");

        assertEquals(0, result.getCode());
        // The mixed-script name checks that the text reaches the server unchanged.
        assertEquals("李雷 Lei", server.profiles.get("8613800000001").get("userName"));
    }

    /** BaseTextRequest hands an HTTP error and a transport failure to onRequestError; the callback gets them. */
    @Test
    public void httpErrorsAndUnreachableHostsReachTheCallbackAsErrors() throws Exception {
        // A host with an extra path still reaches the local server, which answers 404 on an
        // unknown path.
        ApiHostManager.getInstance().setHost("127.0.0.1/nowhere");
        assertEquals(404, upload("8613800000002", "Han").getCode());

        // Nothing listens on port 9, so the request fails in transport and the callback gets code
        // -1.
        ApiHostManager.getInstance().setHost("127.0.0.1:9");
        TBoxAPIResult<String> unreachable = upload("8613800000002", "Han");
        assertEquals(-1, unreachable.getCode());
        assertNotNull(unreachable.getMsg());
        assertEquals(null, server.profiles.get("8613800000002"));
    }

    private TBoxAPIResult<String> upload(String phone, String name) throws InterruptedException {
        AtomicReference<TBoxAPIResult<String>> result = new AtomicReference<>();
        new TBoxAPIManager(context).uploadUserInfo(phone, name, "", r -> {
            result.set(r);
            // A Kotlin function type must return Unit, hence the explicit kotlin.Unit.INSTANCE.
            return kotlin.Unit.INSTANCE;
        });
        waitFor("the answer", () -> result.get() != null);
        return result.get();
    }
}
