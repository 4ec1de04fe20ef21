// Stand-in for the messenger's voice calls (VoIPHelper and its call service): a call is handed on to the dialler.
package org.telegram.ui.Components.voip;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.telegram.messenger.FileLog;
import org.telegram.tgnet.TLRPC;

/**
 * The voice call service of the messenger is a device service outside this build: startCall opens Android's
 * dialler with the user's number.
 */
public class VoIPHelper {

    public static void startCall(TLRPC.User user, Activity activity, TLRPC.TL_userFull userFull) {
        if (user == null || activity == null || user.phone == null) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+" + user.phone)));
        } catch (Exception e) {
            FileLog.e(e);
        }
    }
}
