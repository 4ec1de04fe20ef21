/*
 * Handles the password-info reply on the UI thread. It reaches the login screen through the
 * delegate chain back to LoginActivityEx. On success it packs the salt, hint, phone data and
 * entered code into a Bundle and switches to page 2. On error it shows the error text in an alert.
 */
package com.dalvonex.tbox.login

import android.os.Bundle
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.Utilities
import org.telegram.tgnet.TLObject
import org.telegram.tgnet.TLRPC

class AccountPasswordResultTask(
    val delegate: AccountPasswordRequestDelegate,
    val error: TLRPC.TL_error?,
    val response: TLObject?
):
    Runnable {

    override fun run() {
        // Hides the progress that the SESSION_PASSWORD_NEEDED branch left showing, whatever the
        // outcome.
        delegate.signInTask.delegate.activity.needHideProgress()
        if (error == null) {
            // A null error is taken to mean a TL_account_password reply; any other type makes this
            // cast throw.
            val res = response as TLRPC.TL_account_password
            val args = Bundle()
            // The salt bytes are passed on as a hex string.
            args.putString("current_salt", Utilities.bytesToHex(res.current_salt))
            args.putString("hint", res.hint)
            args.putString("email_unconfirmed_pattern", res.email_unconfirmed_pattern)
            args.putString("phoneFormated", delegate.signInTask.delegate.activity.requestPhone)
            args.putString("phoneHash", delegate.signInTask.delegate.activity.phoneHash)
            args.putString("code", delegate.signInTask.delegate.req.phone_code)
            // Stored as an Int flag, so true becomes 1 and false becomes 0.
            args.putInt("has_recovery", if (res.has_recovery) 1 else 0)
            delegate.signInTask.delegate.activity.setPage(2, true, args, false)
        } else {
            delegate.signInTask.delegate.activity.needShowAlert(
                LocaleController.getString(
                    "AppName",
                    R.string.AppName
                ), error.text
            )
        }
    }
}
