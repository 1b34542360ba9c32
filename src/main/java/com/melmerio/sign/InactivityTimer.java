package com.melmerio.sign;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Countdown of a signature screen: finishes the activity when the given seconds have run out.
 * The screen's own thread polls getOutTime to show the seconds left and to set the timeout status.
 */
public class InactivityTimer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long deadline;
    /** Milliseconds left when shutdown was called, or -1 while counting. */
    private long stoppedLeft = -1;

    private final Runnable finishTask;

    public InactivityTimer(final Activity activity, int timeoutSeconds) {
        deadline = SystemClock.uptimeMillis() + timeoutSeconds * 1000L;
        finishTask = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
        handler.postAtTime(finishTask, deadline);
    }

    /**
     * Seconds left, rounded up; 0 once the time has run out. After shutdown it stays at the
     * seconds that were left then.
     */
    public synchronized long getOutTime() {
        long left = stoppedLeft >= 0 ? stoppedLeft : deadline - SystemClock.uptimeMillis();
        return left > 0 ? (left + 999) / 1000 : 0;
    }

    /** Stops the countdown: the activity is no longer finished by this timer. */
    public synchronized void shutdown() {
        if (stoppedLeft < 0) {
            stoppedLeft = Math.max(0, deadline - SystemClock.uptimeMillis());
        }
        handler.removeCallbacks(finishTask);
    }
}
