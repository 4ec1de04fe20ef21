package com.dalvonex.tbox.login

import android.os.Bundle
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.Utilities
import org.telegram.tgnet.TLObject
import org.telegram.tgnet.TLRPC

class AccountPasswordResultTask(
    val outer: AccountPasswordRequestDelegate,
    val error: TLRPC.TL_error?,
    val response: TLObject?
):
    Runnable {

    override fun run() {
        // Hides the progress left visible by the password-needed branch, on both success and
        // error.
        outer.outer.outer.activity.needHideProgress()
        if (error == null) {
            val res = response as TLRPC.TL_account_password
            val args = Bundle()
            // The salt is passed as a hex string and has_recovery as 1 or 0. The phone, hash and
            // code are forwarded so page 2 can finish the sign-in.
            args.putString("current_salt", Utilities.bytesToHex(res.current_salt))
            args.putString("hint", res.hint)
            args.putString("email_unconfirmed_pattern", res.email_unconfirmed_pattern)
            args.putString("phoneFormated", outer.outer.outer.activity.requestPhone)
            args.putString("phoneHash", outer.outer.outer.activity.phoneHash)
            args.putString("code", outer.outer.outer.req.phone_code)
            args.putInt("has_recovery", if (res.has_recovery) 1 else 0)
            outer.outer.outer.activity.setPage(2, true, args, false)
        } else {
            outer.outer.outer.activity.needShowAlert(
                LocaleController.getString(
                    "AppName",
                    R.string.AppName
                ), error.text
            )
        }
    }
}
