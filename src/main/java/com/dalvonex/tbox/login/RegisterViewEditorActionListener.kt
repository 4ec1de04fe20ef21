/*
 * Maps the keyboard's Next and Done actions on the register view's input to onNextPressed.
 */
package com.dalvonex.tbox.login

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

    class RegisterViewEditorActionListener(val registerView: LoginActivityEx.LoginActivityRegisterView): TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                registerView.onNextPressed()
                // Returning true marks the action as consumed. Other actions return false and keep
                // their default behaviour.
                return true
            }
            return false
        }
    }
