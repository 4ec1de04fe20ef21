/*
 * Handles the reply to an auth.sendCode request on the UI thread. On success it passes the
 * sent-code result to the login screen. On failure it logs an analytics event and maps the error
 * text to an alert, the invalid-number prompt or the too-many-requests dialog. Every path clears
 * nextPressed first and ends with needHideProgress, either in its own branch or at the shared
 * tail. An error with null text shows nothing and only hides progress.
 */
package com.dalvonex.tbox.login

import com.umeng.analytics.MobclickAgent
import com.dalvonex.tbox.util.getChannel

import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.tgnet.RequestDelegate
import org.telegram.tgnet.TLObject
import org.telegram.tgnet.TLRPC

class LoginActivityExGetCodeDelegate(
    private val loginActivity: LoginActivityEx,
    private val req: TLRPC.TL_auth_sendCode
) : RequestDelegate {
    override fun run(response: TLObject?, error: TLRPC.TL_error?) {
        // All handling, including the nextPressed reset, is posted to the UI thread because it
        // touches views and dialogs.
        AndroidUtilities.runOnUIThread(object : Runnable {
            override fun run() {
                // Reset on every reply, success or failure, before any branch can return early.
                loginActivity.nextPressed = false
                if (error == null) {
                    // A null error is taken to mean the response is a TL_auth_sentCode, so the
                    // cast is unchecked.
                    loginActivity.fillNextCodeParams(response as TLRPC.TL_auth_sentCode)
                } else {
                    // Logged for every failed request before the text is examined, even when the
                    // text is null.
                    MobclickAgent.onEvent(loginActivity.parentActivity, "register_non_code", getChannel(loginActivity.parentActivity))
                    if (error.text != null) {
                        // Substring checks run in order and the first match wins, so text naming
                        // two codes is handled by the earlier branch.
                        if (error.text.contains("PHONE_NUMBER_INVALID")) {
                            loginActivity.needShowInvalidAlert(req.phone_number, false)
                        } else if (error.text.contains("PHONE_NUMBER_FLOOD")) {
                            loginActivity.needShowAlert(
                                LocaleController.getString("AppName", R.string.AppName),
                                LocaleController.getString(
                                    "PhoneNumberFlood",
                                    R.string.PhoneNumberFlood
                                )
                            )
                        } else if (error.text.contains("PHONE_NUMBER_BANNED")) {
                            // Same call as the invalid-number case except the second argument is
                            // true, which is the only thing separating a banned number from an
                            // invalid one.
                            loginActivity.needShowInvalidAlert(req.phone_number, true)
                        } else if (error.text.contains("PHONE_CODE_EMPTY") || error.text.contains("PHONE_CODE_INVALID")) {
                            loginActivity.needShowAlert(
                                LocaleController.getString("AppName", R.string.AppName),
                                LocaleController.getString("InvalidCode", R.string.InvalidCode)
                            )
                        } else if (error.text.contains("PHONE_CODE_EXPIRED")) {
                            loginActivity.needShowAlert(
                                LocaleController.getString("AppName", R.string.AppName),
                                LocaleController.getString("CodeExpired", R.string.CodeExpired)
                            )
                            // This branch hides progress itself and returns, so it skips the
                            // shared call at the end.
                            loginActivity.needHideProgress()
                            return
                        } else if (error.text.startsWith("FLOOD_WAIT")) {
                            // Flood waits open LoginTooMoreDialog through the activity's
                            // fragmentManager instead of an alert and log their own analytics
                            // event.
                            LoginTooMoreDialog.start(loginActivity.parentActivity.fragmentManager)
                            MobclickAgent.onEvent(loginActivity.parentActivity, "get_code_flood_wait", getChannel(loginActivity.parentActivity))
                            loginActivity.needHideProgress()
                            return
                        } else {
                            // Code -1000 suppresses the alert; any other unmatched error shows its
                            // raw text.
                            if (error.code != -1000) {
                                loginActivity.needShowAlert(
                                    LocaleController.getString("AppName", R.string.AppName),
                                    error.text
                                )
                            }
                            loginActivity.needHideProgress()
                            return
                        }
                    }
                }
                // Reached on success, on null error text, and after the first four error branches.
                loginActivity.needHideProgress()
            }
        })
    }
}
