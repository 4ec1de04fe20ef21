/*
 * Handles the server reply to a registration request from LoginActivityRegisterView. All work runs
 * on the UI thread. On success it reports the signup to two analytics services and installs the
 * returned authorization as the current session. It then uploads the country and finishes the
 * activity. Errors are mapped to localized alerts by matching substrings of the error text.
 */
package com.dalvonex.tbox.login

import com.dalvonex.tbox.statistics.api.StatisticsTagAPIManager
import com.dalvonex.tbox.util.getChannel
import com.umeng.analytics.MobclickAgent
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.R
import org.telegram.tgnet.RequestDelegate
import org.telegram.tgnet.TLObject
import org.telegram.tgnet.TLRPC

class RegisterViewRequestDelegate(val registerView: LoginActivityEx.LoginActivityRegisterView): RequestDelegate {
    override fun run(response: TLObject?, error: TLRPC.TL_error?) {
        AndroidUtilities.runOnUIThread({
            // Clear nextPressed and hide the progress indicator before branching, so the user can
            // retry after any error.
            registerView.nextPressed = false
            registerView.activity.needHideProgress()
            if (error == null) {
                // Analytics events are sent only on success: a tag upload and an Umeng event that
                // carries the channel name.
                StatisticsTagAPIManager.newInstance(registerView.activity.parentActivity).uploadUserHandlerInfo(StatisticsTagAPIManager.AT_REG_SUCC)
                MobclickAgent.onEvent(registerView.activity.parentActivity, "register_succe",getChannel(registerView.activity.parentActivity))

                // The session setup matches the recover-view delegate: reset config and caches,
                // set and save the new user, store it, then refresh contacts, blocked users and DC
                // settings.
                val res = response as TLRPC.TL_auth_authorization
                org.telegram.tgnet.ConnectionsManager.getInstance().setUserId(res.user.id)
                org.telegram.messenger.UserConfig.clearConfig()
                org.telegram.messenger.MessagesController.getInstance().cleanup()
                org.telegram.messenger.UserConfig.setCurrentUser(res.user)
                org.telegram.messenger.UserConfig.saveConfig(true)
                org.telegram.messenger.MessagesStorage.getInstance().cleanup(true)
                val users = java.util.ArrayList<TLRPC.User>()
                users.add(res.user)
                org.telegram.messenger.MessagesStorage.getInstance().putUsersAndChats(users, null, true, true)
                org.telegram.messenger.MessagesController.getInstance().putUser(res.user, false)
                org.telegram.messenger.ContactsController.getInstance().checkAppAccount()
                org.telegram.messenger.MessagesController.getInstance().getBlockedUsers(true)
                org.telegram.tgnet.ConnectionsManager.getInstance().updateDcSettings()
                // The country is uploaded after the session is in place and before the activity
                // finishes.
                registerView.uploadCountryToUmeng()
                registerView.activity.needFinishActivity()
            } else {
                // These checks use contains, not prefix matching, and they run in order. The first
                // one that matches picks the alert.
                if (error.text.contains("PHONE_NUMBER_INVALID")) {
                    registerView.activity.needShowAlert(org.telegram.messenger.LocaleController.getString("AppName", R.string.AppName), org.telegram.messenger.LocaleController.getString("InvalidPhoneNumber", R.string.InvalidPhoneNumber))
                } else if (error.text.contains("PHONE_CODE_EMPTY") || error.text.contains("PHONE_CODE_INVALID")) {
                    registerView.activity.needShowAlert(org.telegram.messenger.LocaleController.getString("AppName", R.string.AppName), org.telegram.messenger.LocaleController.getString("InvalidCode", R.string.InvalidCode))
                } else if (error.text.contains("PHONE_CODE_EXPIRED")) {
                    registerView.activity.needShowAlert(org.telegram.messenger.LocaleController.getString("AppName", R.string.AppName), org.telegram.messenger.LocaleController.getString("CodeExpired", R.string.CodeExpired))
                } else if (error.text.contains("FIRSTNAME_INVALID")) {
                    registerView.activity.needShowAlert(org.telegram.messenger.LocaleController.getString("AppName", R.string.AppName), org.telegram.messenger.LocaleController.getString("InvalidFirstName", R.string.InvalidFirstName))
                } else if (error.text.contains("LASTNAME_INVALID")) {
                    registerView.activity.needShowAlert(org.telegram.messenger.LocaleController.getString("AppName", R.string.AppName), org.telegram.messenger.LocaleController.getString("InvalidLastName", R.string.InvalidLastName))
                } else {
                    // Any unrecognized error shows the raw server text.
                    registerView.activity.needShowAlert(org.telegram.messenger.LocaleController.getString("AppName", R.string.AppName), error.text)
                }
            }
        })
    }
}
