/*
 * Consumes the IME Next action on a field by returning true, so TextView skips its default focus
 * move; every other action returns false and is left unhandled.
 */
package com.dalvonex.tbox.login

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

object LoginActivityExEditorActionListener : TextView.OnEditorActionListener {
    override fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            return true
        }
        return false
    }


}
