/*
 * Countdown task that removes elapsed wall-clock milliseconds from time, then, on the UI thread,
 * shows the whole seconds left on getCodeBtn. Once less than one second remains, it calls
 * destroyTimer.
 */
package com.dalvonex.tbox.login

import java.util.TimerTask

import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R

class LoginActivityExTimerTask(private val loginActivity: LoginActivityEx) : TimerTask() {

    override fun run() {
        // Once timeTimer is null the run does nothing.
        if (loginActivity.timeTimer == null) {
            return
        }
        val currentTime = System.currentTimeMillis().toDouble()
        val elapsed = currentTime - loginActivity.lastCurrentTime
        // Example: 60000 left and 1000 ms elapsed leaves 59000; lastCurrentTime then moves to now.
        loginActivity.time = loginActivity.time - elapsed.toInt()
        loginActivity.lastCurrentTime = currentTime
        AndroidUtilities.runOnUIThread(object : Runnable {
            override fun run() {
                if (loginActivity.time >= 1000) {
                    // Integer division truncates, so 4999 ms shows 4.
                    val time = loginActivity.time / 1000
                    val timeString = String.format(LocaleController.getString("", R.string.requireAfterTime), time)
                    loginActivity.getCodeBtn.setText(timeString)
                } else {
                    // Any value below 1000, including negatives, ends the countdown.
                    loginActivity.destroyTimer()
                }
            }
        })
    }


}
