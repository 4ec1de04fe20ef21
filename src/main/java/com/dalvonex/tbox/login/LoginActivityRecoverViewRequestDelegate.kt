/*
 * Handles the server reply to the recovery-code login sent from LoginActivityRecoverView. The
 * callback may arrive off the UI thread, so all work is posted to the UI thread. On success the
 * returned authorization becomes the current session and the login activity finishes. On error the
 * recover view or an alert explains the failure.
 */
package com.dalvonex.tbox.login

import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.ContactsController
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessagesController
import org.telegram.messenger.MessagesStorage
import org.telegram.messenger.R
import org.telegram.messenger.UserConfig
import org.telegram.messenger.Utilities
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.RequestDelegate
import org.telegram.tgnet.TLObject
import org.telegram.tgnet.TLRPC

class LoginActivityRecoverViewRequestDelegate(val recoverView: LoginActivityEx.LoginActivityRecoverView) : RequestDelegate {
    override fun run(response: TLObject?, error: TLRPC.TL_error?) {
        // Hide the progress indicator and clear nextPressed before branching, so that every
        // outcome lets the user submit again.
        AndroidUtilities.runOnUIThread({
            recoverView.activity.needHideProgress()
            recoverView.nextPressed = false
            if (error == null) {
                val res = response as TLRPC.TL_auth_authorization
                ConnectionsManager.getInstance().setUserId(res.user.id)
                // Local config and message caches are cleared before the new user is set as
                // current and saved, so state from an earlier session does not carry over to this
                // account.
                UserConfig.clearConfig()
                MessagesController.getInstance().cleanup()
                UserConfig.setCurrentUser(res.user)
                UserConfig.saveConfig(true)
                MessagesStorage.getInstance().cleanup(true)
                val users = java.util.ArrayList<TLRPC.User>()
                users.add(res.user)
                MessagesStorage.getInstance().putUsersAndChats(users, null, true, true)
                MessagesController.getInstance().putUser(res.user, false)
                ContactsController.getInstance().checkAppAccount()
                MessagesController.getInstance().getBlockedUsers(true)
                ConnectionsManager.getInstance().updateDcSettings()
                recoverView.activity.needFinishActivity()
            } else {
                // This is a prefix match, so any error text that begins with CODE_INVALID is
                // reported to the recover view as a wrong code.
                if (error.text.startsWith("CODE_INVALID")) {
                    recoverView.onPasscodeError(true)
                } else if (error.text.startsWith("FLOOD_WAIT")) {
                    // The wait time is parsed as a number out of the error text itself.
                    val time = Utilities.parseInt(error.text)!!
                    val timeString: String
                    // Waits under a minute are shown in seconds. Longer waits are shown in whole
                    // minutes by integer division, so 45 gives 45 seconds and 150 gives 2 minutes.
                    if (time < 60) {
                        timeString = LocaleController.formatPluralString("Seconds", time)
                    } else {
                        timeString = LocaleController.formatPluralString("Minutes", time / 60)
                    }
                    recoverView.activity.needShowAlert(LocaleController.getString("AppName", R.string.AppName), LocaleController.formatString("FloodWaitTime", R.string.FloodWaitTime, timeString))
                } else {
                    recoverView.activity.needShowAlert(LocaleController.getString("AppName", R.string.AppName), error.text)
                }
            }
        })
    }
}
