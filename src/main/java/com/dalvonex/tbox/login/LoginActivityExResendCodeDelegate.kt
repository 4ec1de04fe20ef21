/*
 * Handles the reply to a code-resend request on the UI thread, with the same structure as the
 * send-code delegate but different error handling. Success passes the sent-code result to the
 * login screen. Failure logs an analytics event and shows an alert for each known error. Unlike
 * the send-code path, there is no banned-number case, flood waits show an alert rather than a
 * dialog, and unmatched text is prefixed with the ErrorOccurred string. Every path clears
 * nextPressed and ends by hiding progress.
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

class LoginActivityExResendCodeDelegate(private val loginActivity: LoginActivityEx) : RequestDelegate {
    override fun run(response: TLObject?, error: TLRPC.TL_error?) {
        // Posted to the UI thread because every branch shows alerts or updates login state.
        AndroidUtilities.runOnUIThread(object : Runnable {
            override fun run() {
                // Cleared on every reply before any branch can return early.
                loginActivity.nextPressed = false
                if (error == null) {
                    // A null error is taken to mean the response is a TL_auth_sentCode; the cast
                    // is unchecked.
                    loginActivity.fillNextCodeParams(response as TLRPC.TL_auth_sentCode)
                } else {
                    // Logged for every failure before the text is examined, including when the
                    // text is null.
                    MobclickAgent.onEvent(loginActivity.parentActivity, "register_non_code", getChannel(loginActivity.parentActivity))
                    if (error.text != null) {
                        // An invalid number only gets a generic alert here, not the invalid-number
                        // prompt the send-code path uses.
                        if (error.text.contains("PHONE_NUMBER_INVALID")) {
                            loginActivity.needShowAlert(
                                LocaleController.getString("AppName", R.string.AppName),
                                LocaleController.getString("InvalidPhoneNumber", R.string.InvalidPhoneNumber)
                            )
                        } else if (error.text.contains("PHONE_CODE_EMPTY") || error.text.contains("PHONE_CODE_INVALID")) {
                            loginActivity.needShowAlert(
                                LocaleController.getString(
                                    "AppName",
                                    R.string.AppName
                                ), LocaleController.getString("InvalidCode", R.string.InvalidCode)
                            )
                        } else if (error.text.contains("PHONE_CODE_EXPIRED")) {
                            loginActivity.needShowAlert(
                                LocaleController.getString(
                                    "AppName",
                                    R.string.AppName
                                ), LocaleController.getString("CodeExpired", R.string.CodeExpired)
                            )
                            // Hides progress and returns, skipping the shared call at the end.
                            loginActivity.needHideProgress()
                            return
                        } else if (error.text.startsWith("FLOOD_WAIT")) {
                            // Flood waits get a plain FloodWait alert here instead of
                            // LoginTooMoreDialog.
                            loginActivity.needShowAlert(
                                LocaleController.getString("AppName", R.string.AppName),
                                LocaleController.getString("FloodWait", R.string.FloodWait)
                            )
                            loginActivity.needHideProgress()
                            return
                        } else {
                            // Code -1000 shows no alert; otherwise the message is ErrorOccurred, a
                            // newline, then the raw error text.
                            if (error.code != -1000) {
                                loginActivity.needShowAlert(
                                    LocaleController.getString(
                                        "AppName",
                                        R.string.AppName
                                    ), LocaleController.getString(
                                        "ErrorOccurred",
                                        R.string.ErrorOccurred
                                    ) + "\n" + error.text
                                )
                            }
                            loginActivity.needHideProgress()
                            return
                        }
                    }
                }
                // Reached on success, on null error text, and after the first two error branches.
                loginActivity.needHideProgress()
            }
        })
    }

}
