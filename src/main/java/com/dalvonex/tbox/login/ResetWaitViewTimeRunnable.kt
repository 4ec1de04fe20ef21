/*
 * One tick of the wait view's countdown: it updates the time text and reschedules itself every
 * second.
 */
package com.dalvonex.tbox.login

import org.telegram.messenger.AndroidUtilities

class ResetWaitViewTimeRunnable(val waitView: LoginActivityEx.LoginActivityResetWaitView): Runnable {
    override fun run() {
        // Replacing or clearing waitView.timeRunnable stops this loop, because a stale runnable
        // returns without rescheduling.
        if (waitView.timeRunnable != this) {
            return
        }
        waitView.updateTimeText()
        AndroidUtilities.runOnUIThread(waitView.timeRunnable, 1000)
    }
}
