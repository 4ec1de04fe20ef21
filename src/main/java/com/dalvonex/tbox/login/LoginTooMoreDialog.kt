/*
 * Shows a one-button alert as a framework DialogFragment. start creates the fragment and shows it
 * under TAG. onCreateDialog builds the alert from localized strings each time the dialog is
 * created.
 */
package com.dalvonex.tbox.login

import android.app.Dialog
import android.app.DialogFragment
import android.app.FragmentManager
import android.os.Bundle
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.AlertDialog

/**
 * The notice shown when the server refuses more login codes for now (FLOOD_WAIT on a code request).
 */
class LoginTooMoreDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The fragment's host activity builds the alert, so this runs only while the fragment is
        // attached.
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(LocaleController.getString("AppName", R.string.AppName))
        builder.setMessage(LocaleController.getString("LoginTooMany", R.string.LoginTooMany))
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null)
        return builder.create()
    }

    companion object {
        /**
         * The fragment tag under which start shows the dialog.
         */
        const val TAG = "LoginTooMoreDialog"

        @JvmStatic
        fun start(fragmentManager: FragmentManager): LoginTooMoreDialog {
            val dialog = LoginTooMoreDialog()
            dialog.show(fragmentManager, TAG)
            return dialog
        }
    }
}
