/*
 * Handles the reply to the account-deletion request on the UI thread. On success it carries the
 * saved phone, hash and code into page 1 of the activity. On failure it shows an alert, with a
 * specific message for 2FA_RECENT_CONFIRM.
 */
package com.dalvonex.tbox.login

import android.os.Bundle
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.tgnet.RequestDelegate
import org.telegram.tgnet.TLObject
import org.telegram.tgnet.TLRPC

class ResetWaitViewRequestDelegate(val listener: ResetWaitViewDialogClickListener): RequestDelegate {
    override fun run(response: TLObject?, error: TLRPC.TL_error?) {
        AndroidUtilities.runOnUIThread({
            listener.clickListener.waitView.activity.needHideProgress()
            if (error == null) {
                val bundle = Bundle()
                // These keys are the ones page 1 reads from the bundle, so they must stay in step
                // with it.
                bundle.putString("phoneFormated", listener.clickListener.waitView.requestPhone)
                bundle.putString("phoneHash", listener.clickListener.waitView.phoneHash)
                bundle.putString("code", listener.clickListener.waitView.phoneCode)
                listener.clickListener.waitView.activity.setPage(1, true, bundle, false)
            } else {
                // This is an exact match, unlike the prefix and substring checks in the other
                // delegates.
                if (error.text == "2FA_RECENT_CONFIRM") {
                    listener.clickListener.waitView.activity.needShowAlert(LocaleController.getString("AppName", R.string.AppName), LocaleController.getString("ResetAccountCancelledAlert", R.string.ResetAccountCancelledAlert))
                } else {
                    listener.clickListener.waitView.activity.needShowAlert(LocaleController.getString("AppName", R.string.AppName), error.text)
                }
            }
        })
    }
}
