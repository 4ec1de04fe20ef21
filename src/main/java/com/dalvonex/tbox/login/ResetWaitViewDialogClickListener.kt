/*
 * Confirm button of the reset dialog. It shows progress and sends an account-deletion request, and
 * ResetWaitViewRequestDelegate handles the reply.
 */
package com.dalvonex.tbox.login

import android.content.DialogInterface
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.TLRPC

class ResetWaitViewDialogClickListener(val clickListener: ResetWaitViewClickListener): DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        clickListener.waitView.activity.needShowProgress(0)
        val req = TLRPC.TL_account_deleteAccount()
        req.reason = "Forgot password"
        // The delegate keeps this listener so that it can reach the wait view through
        // clickListener.
        ConnectionsManager.getInstance().sendRequest(req, ResetWaitViewRequestDelegate(this), 10)
    }
}
