/*
 * Runs one countdown that, when it expires, resets ApplicationLoader.sInputPayPasswordCount to 0.
 * startTime arms the countdown only when none is running, and a java.util.Timer task decrements it
 * once a second. startTime and the timer task both lock on the manager itself, so the
 * check-and-arm step and the decrement cannot interleave.
 */
package com.dalvonex.tbox.market.infoApi;

import com.dalvonex.tbox.web.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.telegram.messenger.ApplicationLoader;

public class InputPayPasswordCountOutTimerManager {

    /**
     * The number of one-second ticks per countdown; because the first tick fires with no delay,
     * the reset happens about 1799 seconds after startTime.
     */
    private final long INPUT_PASSWORD_DELAY_TIME = 1800;
    private long surplusTime = 0;


    private Timer mTimer;


    public static InputPayPasswordCountOutTimerManager getInstance() {
        return InputPayPasswordCountOutTimerManager.Holder.INSTANCE;
    }

    public InputPayPasswordCountOutTimerManager () {

    }


    public boolean startTime() {
        LogUtils.d("surplusTime = " + this.surplusTime);
        synchronized (this) {
            // While a countdown is still running, startTime returns false without restarting it,
            // so repeated calls never extend the time.
            if ( this.surplusTime  > 0) {
                return false;
            }

            this.surplusTime = INPUT_PASSWORD_DELAY_TIME;
        }


        if(mTimer == null){
            mTimer= new Timer();
        }
        // A delay of 0 and a period of 1000 ms make the first decrement happen immediately.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (InputPayPasswordCountOutTimerManager.this) {
                    surplusTime--;

                    if (surplusTime <= 0) {
                        ApplicationLoader.sInputPayPasswordCount = 0;
                        // Cancels only this task; mTimer is kept and reused by the next startTime
                        // once surplusTime is back at 0.
                        cancel();
                    }
                }
            }
        }, 0, 1000);


        return true;
    }

    private static class Holder {
        private static final InputPayPasswordCountOutTimerManager INSTANCE = new InputPayPasswordCountOutTimerManager();
    }

}
