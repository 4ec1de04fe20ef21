/*
 * Starts the replacement server inside the test application's onCreate, before ApplicationLoader's
 * own startup. Any failure is rethrown as an IllegalStateException, so a test never runs against
 * an application that started without the server.
 */
package org.telegram.messenger;

import com.dalvonex.stubserver.ReplacementServer;

/**
 * The application of every Robolectric test (Robolectric takes Test + the manifest's application class by itself):
 * the app as a user runs it after pointing the host settings at this machine, which only takes effect at the next
 * start. The replacement server runs and the API, market and messaging hosts point at it before ApplicationLoader
 * starts what reads them (the market WebSocket, the UrlConstants).
 */
public class TestApplicationLoader extends ApplicationLoader {

    @Override
    public void onCreate() {
        // the settings live in the application's preferences
        applicationContext = getApplicationContext();
        // The context must already be set when the server starts.
        try {
            ReplacementServer.start(this);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Runs last, once the host settings point at the running server.
        super.onCreate();
    }
}
