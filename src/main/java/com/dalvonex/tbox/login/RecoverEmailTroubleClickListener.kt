/*
 * Shows a dialog for users who cannot use their recovery email. Its OK button moves the login
 * activity to page 2 with an empty bundle.
 */
package com.dalvonex.tbox.login

import android.os.Bundle
import android.view.View
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.AlertDialog

class RecoverEmailTroubleClickListener(private val recoverView: LoginActivityEx.LoginActivityRecoverView) :
        View.OnClickListener {

    override fun onClick(v: View?) {
        val builder = AlertDialog.Builder(recoverView.activity.parentActivity)
        builder.setMessage(LocaleController.getString("RestoreEmailTroubleText", R.string.RestoreEmailTroubleText))
        builder.setTitle(LocaleController.getString("RestorePasswordNoEmailTitle", R.string.RestorePasswordNoEmailTitle))
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK)) { dialogInterface, i ->
            recoverView.activity.setPage(2, true, Bundle(), true)
        }
        val dialog = recoverView.activity.showDialog(builder.create())
        // Cancel settings are applied only when showDialog returned a dialog. Both are turned off,
        // so OK is the only way to close it.
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
        }
    }
}
