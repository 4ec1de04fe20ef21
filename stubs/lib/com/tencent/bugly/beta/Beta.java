// Stand-in for Tencent Bugly's upgrade SDK (com.tencent.bugly.beta): the served AAR (crashreport_upgrade 1.3.5) does
// not load on a JVM, its class files lack the stack map frames that the verifier needs. There is no upgrade server
// here, so a check never finds a newer version.
package com.tencent.bugly.beta;

import android.util.Log;

public final class Beta {
    private Beta() {
    }

    public static void checkUpgrade(boolean isManual, boolean isSilence) {
        Log.d("Beta", "upgrade check (manual " + isManual + "): no upgrade server, no newer version");
    }
}
