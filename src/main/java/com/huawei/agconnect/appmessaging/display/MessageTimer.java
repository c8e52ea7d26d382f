package com.huawei.agconnect.appmessaging.display;

import android.os.CountDownTimer;

/**
 * A one-shot timer on the main thread.
 */
public class MessageTimer {
    private CountDownTimer timer;

    /** Starts the timer on the calling (main) thread; a running one is cancelled first. */
    public void start(final TimerCallback callback, long millisInFuture, long countDownInterval) {
        // Cancelling first keeps at most one timer, so a timeout from an earlier start cannot fire
        // after a restart.
        cancel();
        timer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Fires once, after millisInFuture. Ticks are ignored.
                callback.onTimeout();
            }
        }.start();
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            // Clearing the field lets cancel be called again, or before any start, without effect.
            timer = null;
        }
    }

    /**
     * Told when the timer ends.
     */
    public interface TimerCallback {
        void onTimeout();
    }
}
