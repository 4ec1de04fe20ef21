package com.dalvonex.tbox.login

class ProcessTimerRunnable(val timer: LoginActivityExProcessTimerTask): Runnable {
    override fun run() {
        // Under one second left: stop the timer and reset the countdown
        if (timer.loginActivity.processTimeLeft < 1000) {
            timer.loginActivity.destroyProcessTimer(timer.reqId)
            // Restores the countdown to its starting value of 20000 for the next timer.
            timer.loginActivity.processTimeLeft = 20000
        }
    }
}
