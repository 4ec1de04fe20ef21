/*
 * Routes events between parts of the app by integer id. Objects register for an id with
 * addObserver, and postNotificationName passes the id and its arguments to every registered
 * NotificationCenterDelegate on the main thread. One SparseArray holds the observer lists and is
 * guarded by its own lock. Delivery iterates over a copy, so observers can register or unregister
 * while they are being notified. Event ids come from a static counter in declaration order.
 */
package org.telegram.messenger;

import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;

public class NotificationCenter {

    /**
     * Static fields initialize in text order, so this counter must stay above the constants. Each
     * constant takes the next value: updateInterfaces is 1, appDidLogout 9 and messageSendError
     * 13.
     */
    private static int totalEvents = 1;

    public static final int updateInterfaces = totalEvents++;
    public static final int contactsDidLoaded = totalEvents++;
    public static final int blockedUsersDidLoaded = totalEvents++;
    public static final int userInfoDidLoaded = totalEvents++;
    public static final int mainUserInfoChanged = totalEvents++;
    public static final int updateGroupVipInfo = totalEvents++;
    public static final int showRedPktFissionEntra = totalEvents++;
    public static final int hideRedPktFissionEntra = totalEvents++;
    public static final int appDidLogout = totalEvents++;
    public static final int dialogsNeedReload = totalEvents++;
    /** args: dialog id (Long), the messages oldest first (ArrayList of MessageObject, null on an error), class guid. */
    public static final int messagesDidLoaded = totalEvents++;
    /** args: dialog id (Long), the new messages (ArrayList of MessageObject). */
    public static final int didReceivedNewMessages = totalEvents++;
    /** args: dialog id (Long), the text that was not sent, the server's error text. */
    public static final int messageSendError = totalEvents++;

    private static volatile NotificationCenter Instance;

    /**
     * Observer lists keyed by event id. Each list holds an observer at most once, and a list can
     * stay in the array empty after removals.
     */
    private final SparseArray<ArrayList<Object>> observers = new SparseArray<>();

    public interface NotificationCenterDelegate {
        /**
         * Runs on the main thread with the id and the args exactly as posted; args is empty when
         * the poster passed none.
         */
        void didReceivedNotification(int id, Object... args);
    }

    /**
     * Double-checked lazy creation. The volatile field and the second check inside the lock make
     * every thread get the same instance.
     */
    public static NotificationCenter getInstance() {
        NotificationCenter localInstance = Instance;
        if (localInstance == null) {
            synchronized (NotificationCenter.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new NotificationCenter();
                }
            }
        }
        return localInstance;
    }

    /** Delivers to the observers of id on the main thread; at once when called there. */
    public void postNotificationName(final int id, final Object... args) {
        // Off the main thread, the call re-posts itself through runOnUIThread with the same id and
        // args and returns, so delegates only ever run on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    postNotificationName(id, args);
                }
            });
            return;
        }
        ArrayList<Object> objects;
        synchronized (observers) {
            ArrayList<Object> list = observers.get(id);
            if (list == null || list.isEmpty()) {
                return;
            }
            // The list is copied under the lock and iterated outside it. A delegate can then call
            // addObserver or removeObserver during delivery without a
            // ConcurrentModificationException, and an observer removed mid-delivery still gets
            // this notification.
            objects = new ArrayList<>(list);
        }
        for (Object observer : objects) {
            // an observer that is no delegate (SearchGroupNewFragment) is registered but handles nothing
            if (observer instanceof NotificationCenterDelegate) {
                ((NotificationCenterDelegate) observer).didReceivedNotification(id, args);
            }
        }
    }

    public void addObserver(Object observer, int id) {
        synchronized (observers) {
            ArrayList<Object> objects = observers.get(id);
            if (objects == null) {
                observers.put(id, objects = new ArrayList<>());
            }
            // Adding the same observer twice for an id keeps one entry, so a single removeObserver
            // undoes both.
            if (!objects.contains(observer)) {
                objects.add(observer);
            }
        }
    }

    public void removeObserver(Object observer, int id) {
        synchronized (observers) {
            ArrayList<Object> objects = observers.get(id);
            if (objects != null) {
                objects.remove(observer);
            }
        }
    }
}
