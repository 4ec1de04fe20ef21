/*
 * Applies the outcome of the sign-in request on the UI thread, reaching the login screen and the
 * original request through VerifySmsCodeRequestDelegate. On success it replaces the stored account
 * state with the signed-in user, records an analytics event and finishes the screen. On error it
 * records the text, reports most errors to statistics, and branches on substrings of the text. An
 * unoccupied number moves to page 1 with the phone data. A password requirement starts a
 * password-info request that AccountPasswordRequestDelegate answers. Every other error hides
 * progress and shows an alert.
 */
package com.dalvonex.tbox.login

import android.os.Bundle
import android.util.Log
import com.dalvonex.tbox.statistics.api.StatisticsTagAPIManager
import com.dalvonex.tbox.util.getChannel
import com.umeng.analytics.MobclickAgent
import org.telegram.messenger.ContactsController
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessagesController
import org.telegram.messenger.MessagesStorage
import org.telegram.messenger.R
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.TLObject
import org.telegram.tgnet.TLRPC

class VerifySmsCodeResultTask(val delegate: VerifySmsCodeRequestDelegate, val error: TLRPC.TL_error?, val response: TLObject?):
    Runnable {

    override fun run() {
        // Reset first on every outcome so the screen accepts another submission.
        delegate.activity.nextPressed = false
        when (error) {
            null -> {
                delegate.activity.needHideProgress()
                // A null error is taken to mean a TL_auth_authorization reply; any other type
                // makes this cast throw.
                val res = response as TLRPC.TL_auth_authorization
                ConnectionsManager.getInstance().setUserId(res.user.id)
                delegate.activity.destroyTimer()
                // Earlier account data is cleared before the new user is set and saved, so the
                // clearing cannot drop the user just stored.
                UserConfig.clearConfig()
                MessagesController.getInstance().cleanup()
                UserConfig.setCurrentUser(res.user)
                UserConfig.saveConfig(true)
                // Storage is cleaned before the user is written into it on the following lines, so
                // the write comes after the cleanup.
                MessagesStorage.getInstance().cleanup(true)
                val users = ArrayList<TLRPC.User>()
                users.add(res.user)
                MessagesStorage.getInstance().putUsersAndChats(users, null, true, true)
                MessagesController.getInstance().putUser(res.user, false)
                ContactsController.getInstance().checkAppAccount()
                MessagesController.getInstance().getBlockedUsers(true)
                ConnectionsManager.getInstance().updateDcSettings()
                MobclickAgent.onEvent(delegate.activity.parentActivity, "login_succ", getChannel(delegate.activity.parentActivity) )
                delegate.activity.needFinishActivity()
                Log.d("luobo", "login_succ")
            }
            else -> {
                // Saved on the screen for every error before any branch runs.
                delegate.activity.lastError = error.text
                // An unoccupied number is not counted as a failure, so only other errors reach the
                // statistics upload and the analytics event.
                if (!error.text.contains("PHONE_NUMBER_UNOCCUPIED")) {
                    StatisticsTagAPIManager.newInstance(delegate.activity.parentActivity).uploadUserHandlerInfo(StatisticsTagAPIManager.AT_ERROR_SMS)
                    MobclickAgent.onEvent(delegate.activity.parentActivity, "register_inputcode_erro", getChannel(delegate.activity.parentActivity))
                }
                when {
                    error.text.contains("PHONE_NUMBER_UNOCCUPIED") -> {
                        delegate.activity.needHideProgress()
                        val args = Bundle()
                        // Passes the formatted phone, the hash and the entered code on to page 1,
                        // so the same code can be used there.
                        args.putString("phoneFormated", delegate.activity.requestPhone)
                        args.putString("phoneHash", delegate.activity.phoneHash)
                        args.putString("code", delegate.req.phone_code)
                        delegate.activity.setPage(1, true, args, false)
                        delegate.activity.destroyTimer()
                    }
                    error.text.contains("SESSION_PASSWORD_NEEDED") -> {
                        // Progress is left showing here until AccountPasswordResultTask hides it.
                        // This task is handed on so that the reply can reach the screen and the
                        // original request.
                        val accountPassword = TLRPC.TL_account_getPassword()
                        ConnectionsManager.getInstance().sendRequest(accountPassword, AccountPasswordRequestDelegate(
                            this
                        ), 10)
                        delegate.activity.destroyTimer()
                    }
                    else -> {
                        delegate.activity.needHideProgress()
                        // Chooses a localized message for known error codes; only the fallback
                        // also appends the raw error text after a newline.
                        when {
                            error.text.contains("PHONE_NUMBER_INVALID") ->
                                delegate.activity.needShowAlert(
                                    LocaleController.getString(
                                        "AppName",
                                        R.string.AppName
                                    ), LocaleController.getString(
                                        "InvalidPhoneNumber",
                                        R.string.InvalidPhoneNumber
                                    )
                                )
                            // Empty and invalid codes share one message.
                            error.text.contains("PHONE_CODE_EMPTY") || error.text.contains("PHONE_CODE_INVALID") ->
                                delegate.activity.needShowAlert(
                                    LocaleController.getString(
                                        "AppName",
                                        R.string.AppName
                                    ), LocaleController.getString(
                                        "InvalidCode",
                                        R.string.InvalidCode
                                    )
                                )
                            error.text.contains("PHONE_CODE_EXPIRED") ->
                                delegate.activity.needShowAlert(
                                    LocaleController.getString(
                                        "AppName",
                                        R.string.AppName
                                    ), LocaleController.getString(
                                        "CodeExpired",
                                        R.string.CodeExpired
                                    )
                                )
                            // Matched by prefix, so any text that begins with FLOOD_WAIT, such as
                            // FLOOD_WAIT_30, gets this message.
                            error.text.startsWith("FLOOD_WAIT") ->
                                delegate.activity.needShowAlert(
                                    LocaleController.getString(
                                        "AppName",
                                        R.string.AppName
                                    ), LocaleController.getString(
                                        "FloodWait",
                                        R.string.FloodWait
                                    )
                                )
                            else ->
                                delegate.activity.needShowAlert(
                                    LocaleController.getString(
                                        "AppName",
                                        R.string.AppName
                                    ), LocaleController.getString(
                                        "ErrorOccurred",
                                        R.string.ErrorOccurred
                                    ) + "\n" + error.text
                                )
                        }
                    }
                }
            }
        }
    }
}
