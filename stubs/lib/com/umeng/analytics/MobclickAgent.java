// Stand-in for Umeng analytics (com.umeng.analytics): the served jars do not load on a JVM (analytics 8.0.0 needs
// classes that common 1.5.4 lacks, and common's class files lack the stack map frames that the verifier needs).
// Events and page times are only logged; nothing is sent.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public final class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "event " + eventId + " " + label);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }
}
