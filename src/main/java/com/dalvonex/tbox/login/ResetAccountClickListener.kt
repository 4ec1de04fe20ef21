/*
 * Asks the user to confirm an account reset, then sends a delete-account request and routes the
 * reply. On success, page 1 reopens with the phone number, phone hash and code taken from the
 * password view. An error starting with 2FA_CONFIRM_WAIT_ opens page 4 with the same data plus the
 * current server time and the parsed wait. A 2FA_RECENT_CONFIRM error or any other error shows an
 * alert.
 */
package com.dalvonex.tbox.login

import android.os.Bundle
import android.view.View
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.Utilities
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.RequestDelegate
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.AlertDialog

class ResetAccountClickListener(private val passwordView: LoginActivityEx.LoginActivityPasswordView) :
        View.OnClickListener {

    override fun onClick(v: View?) {
        val builder = AlertDialog.Builder(passwordView.loginActivity.parentActivity)
        builder.setMessage(LocaleController.getString("ResetMyAccountWarningText", R.string.ResetMyAccountWarningText))
        builder.setTitle(LocaleController.getString("ResetMyAccountWarning", R.string.ResetMyAccountWarning))
        builder.setPositiveButton(LocaleController.getString("ResetMyAccountWarningReset", R.string.ResetMyAccountWarningReset)) { dialogInterface, i ->
            passwordView.loginActivity.needShowProgress(0)
            val req = TLRPC.TL_account_deleteAccount()
            req.reason = "Forgot password"
            ConnectionsManager.getInstance().sendRequest(req, RequestDelegate { response, error ->
                AndroidUtilities.runOnUIThread {
                    passwordView.loginActivity.needHideProgress()
                    if (error == null) {
                        val bundle = Bundle()
                        bundle.putString("phoneFormated", passwordView.requestPhone)
                        bundle.putString("phoneHash", passwordView.phoneHash)
                        bundle.putString("code", passwordView.phoneCode)
                        passwordView.loginActivity.setPage(1, true, bundle, false)
                    } else {
                        // This specific error gets a localized message instead of the raw server
                        // text.
                        if (error.text == "2FA_RECENT_CONFIRM") {
                            passwordView.loginActivity.needShowAlert(LocaleController.getString("AppName", R.string.AppName), LocaleController.getString("ResetAccountCancelledAlert", R.string.ResetAccountCancelledAlert))
                        } else if (error.text.startsWith("2FA_CONFIRM_WAIT_")) {
                            val bundle = Bundle()
                            bundle.putString("phoneFormated", passwordView.requestPhone)
                            bundle.putString("phoneHash", passwordView.phoneHash)
                            bundle.putString("code", passwordView.phoneCode)
                            // For 2FA_CONFIRM_WAIT_3600 the prefix is stripped, 3600 is stored as
                            // waitTime, and the current server time is stored beside it as
                            // startTime.
                            bundle.putInt("startTime", ConnectionsManager.getInstance().currentTime)
                            val time = Utilities.parseInt(error.text.replace("2FA_CONFIRM_WAIT_", ""))!!
                            bundle.putInt("waitTime", time)
                            passwordView.loginActivity.setPage(4, true, bundle, false)
                        } else {
                            passwordView.loginActivity.needShowAlert(LocaleController.getString("AppName", R.string.AppName), error.text)
                        }
                    }
                }
            }, 10)
        }
        // Cancel has a null listener, so choosing it sends no request.
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null)
        // No cancel flags are changed here, so this dialog keeps its default cancel behaviour.
        passwordView.loginActivity.showDialog(builder.create())
    }
}
