/*
 * Handles the reply to a password sign-in request on the UI thread. On success it replaces the
 * stored session with the returned user. On failure it shows a wrong-password hint or an alert.
 * The success path resets config, the message controller and storage before it sets, saves and
 * caches the new user, so state from any earlier account is dropped first.
 */
package com.dalvonex.tbox.login

import java.util.ArrayList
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

class PasswordLoginDelegate(private val passwordView: LoginActivityEx.LoginActivityPasswordView) :
        RequestDelegate {

    override fun run(response: TLObject?, error: TLRPC.TL_error?) {
        // Everything below touches views and shared controllers, so the whole handler runs inside
        // a UI-thread post.
        AndroidUtilities.runOnUIThread {
            passwordView.loginActivity.needHideProgress()
            // Progress is hidden and nextPressed is cleared on both outcomes, so the view can
            // accept another submit after an error.
            passwordView.nextPressed = false
            if (error == null) {
                val res = response as TLRPC.TL_auth_authorization
                ConnectionsManager.getInstance().setUserId(res.user.id)
                // The clearing steps come before setCurrentUser and saveConfig, so the config that
                // is saved holds the new user rather than leftover state.
                UserConfig.clearConfig()
                MessagesController.getInstance().cleanup()
                UserConfig.setCurrentUser(res.user)
                UserConfig.saveConfig(true)
                MessagesStorage.getInstance().cleanup(true)
                val users = ArrayList<TLRPC.User>()
                users.add(res.user)
                MessagesStorage.getInstance().putUsersAndChats(users, null, true, true)
                MessagesController.getInstance().putUser(res.user, false)
                ContactsController.getInstance().checkAppAccount()
                MessagesController.getInstance().getBlockedUsers(true)
                ConnectionsManager.getInstance().updateDcSettings()
                passwordView.loginActivity.needFinishActivity()
            } else {
                if (error.text == "PASSWORD_HASH_INVALID") {
                    passwordView.onPasscodeError(true)
                } else if (error.text.startsWith("FLOOD_WAIT")) {
                    // The wait is a number parsed from the error text: a value under 60 is shown
                    // in seconds, otherwise in whole minutes, so 125 becomes 2 minutes.
                    val time = Utilities.parseInt(error.text)!!
                    var timeString: String
                    if (time < 60) {
                        timeString = LocaleController.formatPluralString("Seconds", time)
                    } else {
                        timeString = LocaleController.formatPluralString("Minutes", time / 60)
                    }
                    passwordView.loginActivity.needShowAlert(LocaleController.getString("AppName", R.string.AppName), LocaleController.formatString("FloodWaitTime", R.string.FloodWaitTime, timeString))
                } else {
                    // Any other error is shown with its raw server text.
                    passwordView.loginActivity.needShowAlert(LocaleController.getString("AppName", R.string.AppName), error.text)
                }
            }
        }
    }
}
