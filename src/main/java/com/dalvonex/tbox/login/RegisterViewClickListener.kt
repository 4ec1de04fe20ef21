/*
 * Click handler on the register view that asks the user to confirm leaving registration. Only the
 * OK button acts: it runs the view's back handling and then switches the activity to page 0.
 * Cancel just closes the dialog.
 */
package com.dalvonex.tbox.login

import android.content.DialogInterface
import android.view.View
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.AlertDialog

    class RegisterViewClickListener(val registerView: LoginActivityEx.LoginActivityRegisterView): View.OnClickListener {
        override fun onClick(v: View?) {
            val builder = AlertDialog.Builder(registerView.activity.parentActivity)
            builder.setTitle(LocaleController.getString("AppName", R.string.AppName))
            builder.setMessage(LocaleController.getString("AreYouSureRegistration", R.string.AreYouSureRegistration))
            builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), DialogInterface.OnClickListener { dialog, which ->
                registerView.onBackPressed()
                // Go back to page 0 after the register view's own back handling has run.
                registerView.activity.setPage(0, true, null, true)
            })
            builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null)
            registerView.activity.showDialog(builder.create())
        }
    }
