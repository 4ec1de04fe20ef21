/*
 * Periodic task that subtracts the wall-clock time elapsed since lastCurrentTime from
 * processTimeLeft, then posts ProcessTimerRunnable to the UI thread.
 */
package com.dalvonex.tbox.login

import java.util.TimerTask

import org.telegram.messenger.AndroidUtilities

class LoginActivityExProcessTimerTask internal constructor(val loginActivity: LoginActivityEx, val reqId: Int) : TimerTask() {
    override fun run() {
        // Once processTimer is null the run does nothing.
        if(loginActivity.processTimer == null){
            return
        }
        val currentTime = System.currentTimeMillis().toDouble()
        val elapsed = currentTime - loginActivity.lastCurrentTime
        // Example: lastCurrentTime 1000 and now 1250 remove 250 ms; storing now keeps each tick
        // from counting time twice.
        loginActivity.processTimeLeft = loginActivity.processTimeLeft - elapsed.toInt()
        loginActivity.lastCurrentTime = currentTime
        AndroidUtilities.runOnUIThread(ProcessTimerRunnable(this))
    }
}
