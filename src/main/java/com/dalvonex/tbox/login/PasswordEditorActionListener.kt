/*
 * Turns the keyboard's Next action on the password field into a call to the password view's
 * onNextPressed.
 */
package com.dalvonex.tbox.login

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

class PasswordEditorActionListener(private val passwordView: LoginActivityEx.LoginActivityPasswordView) :
        TextView.OnEditorActionListener {

    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            passwordView.onNextPressed()
            return true
        }
        // Any other action returns false, so the editor's default handling still runs.
        return false
    }
}
