/*
 * Exercises NotificationCenter's dispatch. A post from the main thread reaches registered
 * delegates at once. A post from another thread is delivered only when the main looper runs. A
 * removed observer receives nothing. An object that does not implement NotificationCenterDelegate
 * can be registered for the same id without breaking delivery to the real delegate.
 */
package org.telegram.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {

    @Test
    public void postReachesObserversOnTheMainThreadUntilRemoved() throws Exception {
        final List<Object> received = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();
        NotificationCenter.NotificationCenterDelegate observer = new NotificationCenter.NotificationCenterDelegate() {
            @Override
            public void didReceivedNotification(int id, Object... args) {
                // Records the first argument, or the id when a post has no arguments, so each
                // delivery adds exactly one entry.
                received.add(args.length > 0 ? args[0] : id);
                threads.add(Thread.currentThread());
            }
        };
        final NotificationCenter center = NotificationCenter.getInstance();
        int id = NotificationCenter.updateGroupVipInfo;
        center.addObserver(observer, id);
        // a fragment registered without handling anything (SearchGroupNewFragment) is skipped
        center.addObserver(new Object(), id);

        center.postNotificationName(id, 7);
        assertEquals(1, received.size());
        assertEquals(7, received.get(0));

        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                center.postNotificationName(NotificationCenter.updateGroupVipInfo, 8);
            }
        });
        worker.start();
        worker.join();
        // join only waits until the worker has posted. The delivery is still queued on the main
        // looper, so the count stays at 1.
        assertEquals(1, received.size());
        // idle runs the queued delivery. The recorded thread below shows that it ran on the main
        // looper's thread, not on the worker.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, received.get(1));
        assertSame(Looper.getMainLooper().getThread(), threads.get(1));

        center.removeObserver(observer, id);
        center.postNotificationName(id, 9);
        // Still 2, because the removed observer did not receive the post carrying 9.
        assertEquals(2, received.size());
    }
}
