/*
 * Opens CountrySelectActivity on click. When a country is picked, it passes the name to the login
 * screen, moves focus to the phone field with the cursor after the last character, and raises the
 * keyboard.
 */
package com.dalvonex.tbox.login

import android.view.View

import org.telegram.messenger.AndroidUtilities
import org.telegram.ui.CountrySelectActivity

class LoginActivityExInitClickListener(private val loginActivity: LoginActivityEx) : View.OnClickListener {
    override fun onClick(view: View) {
        val fragment = CountrySelectActivity(true)
        fragment.setCountrySelectActivityDelegate(object : CountrySelectActivity.CountrySelectActivityDelegate {
            override fun didSelectCountry(name: String, shortName: String) {
                loginActivity.selectCountry(name)
                // The keyboard opens after a 300 ms delay, while focus and cursor placement below
                // happen at once.
                AndroidUtilities.runOnUIThread(object : Runnable {
                    override fun run() {
                        AndroidUtilities.showKeyboard(loginActivity.phoneField)
                    }
                }, 300)
                loginActivity.phoneField.requestFocus()
                loginActivity.phoneField.setSelection(loginActivity.phoneField.length())
            }
        })
        loginActivity.presentFragment(fragment)
    }
}
