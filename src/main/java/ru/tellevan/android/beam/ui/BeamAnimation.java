package ru.tellevan.android.beam.ui;

import android.app.Activity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class performs animating UI of the application
 */
public class BeamAnimation {
    private TimerTask animationTask;
    /**
     * The Timer runs every task on one background thread. Work reaches the UI only through
     * runOnUiThread.
     */
    private Timer animationTimer;

    /**
     * Runs animation and repeats it every specified period. Cancels the
     * previously running animation first.
     */
    public void runAnimation(final Activity activity, final Runnable runnable, long period) {
        // Only one animation runs at a time, so the earlier task is cancelled first.
        if(animationTask != null) {
            animationTask.cancel();
        }
        if(animationTimer == null) {
            animationTimer = new Timer();
        }
        // A TimerTask cannot be scheduled twice, so each run gets a new task.
        animationTask = new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(runnable);
            }
        };
        // The first run starts at once. period must be positive, otherwise Timer throws
        // IllegalArgumentException.
        animationTimer.schedule(animationTask, 0L, period);
    }

    /**
     * Stops animation running.
     */
    public void stopAnimation(){
        // Cancelling stops future runs and ends the Timer thread. The next
        // runAnimation creates a new Timer.
        if(animationTask != null) {
            animationTask.cancel();
        }
        if(animationTimer != null) {
            animationTimer.cancel();
            animationTimer = null;
        }
    }
}
