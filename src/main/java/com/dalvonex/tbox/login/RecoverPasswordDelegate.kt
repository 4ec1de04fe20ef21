/*
 * Handles the reply to a password recovery request on the UI thread. On success a dialog that
 * cannot be dismissed shows the email_pattern from the reply. Its OK button passes that pattern to
 * page 3 under the key email_unconfirmed_pattern. Errors become either a flood-wait alert or an
 * alert with the raw error text.
 */
package com.dalvonex.tbox.login

import android.os.Bundle
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.Utilities
import org.telegram.tgnet.RequestDelegate
import org.telegram.tgnet.TLObject
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.AlertDialog

class RecoverPasswordDelegate(private val listener: RecoverPasswordClickListener) : RequestDelegate {

    override fun run(response: TLObject?, error: TLRPC.TL_error?) {
        AndroidUtilities.runOnUIThread {
            // Progress is hidden first, whatever the outcome.
            listener.passwordView.loginActivity.needHideProgress()
            if (error == null) {
                val res = response as TLRPC.TL_auth_passwordRecovery
                val builder = AlertDialog.Builder(listener.passwordView.loginActivity.parentActivity)
                builder.setMessage(LocaleController.formatString("RestoreEmailSent", R.string.RestoreEmailSent, res.email_pattern))
                builder.setTitle(LocaleController.getString("AppName", R.string.AppName))

                // The button lambda captures res, so the pattern is still available when the user
                // taps OK later.
                builder.setPositiveButton(LocaleController.getString("OK", R.string.OK)) { dialogInterface, i ->
                    val bundle = Bundle()
                    bundle.putString("email_unconfirmed_pattern", res.email_pattern)
                    listener.passwordView.loginActivity.setPage(3, true, bundle, false)
                }
                val dialog = listener.passwordView.loginActivity.showDialog(builder.create())
                // Cancel flags are set only if showDialog returned a dialog. With both turned off,
                // OK is the only way to leave it.
                if (dialog != null) {
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.setCancelable(false)
                }
            } else {
                if (error.text.startsWith("FLOOD_WAIT")) {
                    // This uses the same conversion as the login reply: a parsed 45 is shown as
                    // seconds and 180 as 3 minutes.
                    val time = Utilities.parseInt(error.text)!!
                    var timeString: String
                    if (time < 60) {
                        timeString = LocaleController.formatPluralString("Seconds", time)
                    } else {
                        timeString = LocaleController.formatPluralString("Minutes", time / 60)
                    }
                    listener.passwordView.loginActivity.needShowAlert(LocaleController.getString("AppName", R.string.AppName), LocaleController.formatString("FloodWaitTime", R.string.FloodWaitTime, timeString))
                } else {
                    listener.passwordView.loginActivity.needShowAlert(LocaleController.getString("AppName", R.string.AppName), error.text)
                }
            }
        }
    }
}
