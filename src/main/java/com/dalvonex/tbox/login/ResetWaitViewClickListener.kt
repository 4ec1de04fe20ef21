/*
 * Click handler on the reset-wait view. Once the required wait has passed, it offers to reset the
 * account. The confirm button hands off to ResetWaitViewDialogClickListener, which sends the
 * delete request. Until then, clicks do nothing.
 */
package com.dalvonex.tbox.login

import android.view.View
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.tgnet.ConnectionsManager
import org.telegram.ui.ActionBar.AlertDialog

class ResetWaitViewClickListener(val waitView: LoginActivityEx.LoginActivityResetWaitView): View.OnClickListener {
    override fun onClick(v: View?) {
        // The elapsed time is the absolute difference from startTime, so a clock that is behind
        // still counts forward. For example, startTime 100, currentTime 160 and waitTime 90 give
        // 60, which is under 90, so the click is ignored.
        val time = Math.abs(ConnectionsManager.getInstance().currentTime - waitView.startTime)
        if (time < waitView.waitTime) {
            return
        }
        val builder = AlertDialog.Builder(waitView.activity.parentActivity)
        builder.setMessage(LocaleController.getString("ResetMyAccountWarningText", R.string.ResetMyAccountWarningText))
        builder.setTitle(LocaleController.getString("ResetMyAccountWarning", R.string.ResetMyAccountWarning))
        builder.setPositiveButton(LocaleController.getString("ResetMyAccountWarningReset", R.string.ResetMyAccountWarningReset), ResetWaitViewDialogClickListener(this))
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null)
        waitView.activity.showDialog(builder.create())
    }

}
