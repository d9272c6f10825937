package ru.tellevan.android.beam;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Reports elapsed call time as mm:ss once per second, from a single Timer thread.
 */
public class MTTIncallTimer {

    private final MTTIncallTimerCallback timerCallback;
    private TimerTask timerTask;
    private Timer timer;
    private int time;
    private String displayName;
    private boolean running;
    private final Object lock = new Object();

    public MTTIncallTimer(MTTIncallTimerCallback timerCallback) {
        this.timerCallback = timerCallback;
        timer = new Timer();
    }

    /**
     * Resets the count and replaces any previous task. The first tick fires at once and reports
     * "00:00".
     */
    public void start(String displayName) {
        synchronized (lock) {
            time = 0;
            this.displayName = displayName;
            if(timerTask != null)
                timerTask.cancel();
            timerTask = getTimerTask();
            setRunning(true);
            timer.schedule(timerTask, 0, 1000);
        }
    }

    /**
     * onTimerCancel fires only if the timer is running, so repeated stops report once. The timer is
     * marked stopped under the lock before the cancel is reported.
     */
    public void stop() {
        synchronized (lock) {
            if(isRunning()) {
                timerTask.cancel();
                setRunning(false);
                timerCallback.onTimerCancel();
            }
        }
    }

    private boolean isRunning(){
        synchronized (lock) {
            return running;
        }
    }

    private void setRunning(boolean running){
        synchronized (lock) {
            this.running = running;
        }
    }

    private TimerTask getTimerTask(){
        return new TimerTask() {

            @Override
            public void run() {
                synchronized (lock) {
                    if (this == timerTask)
                        onTick();
                }
            }
        };
    }

    private void onTick(){
        // Checked and posted under the lock, so that no tick posts after stop.
        synchronized (lock) {
            if (isRunning()) {
                timerCallback.onNewTime(displayName, secondsToMinutes(time));
                time++;
            }
        }
    }

    /**
     * Example: 125 gives "02:05". Minutes never roll into hours, so 3600 gives "60:00".
     */
    private static String secondsToMinutes(int seconds){
        int minutes = (int) Math.floor(seconds / 60);
        int secondsLeft = seconds - (minutes * 60);
        return addZero(minutes) + ":" + addZero(secondsLeft);
    }

    private static String addZero(int n){
        return (n<10 ) ? "0" + Integer.toString(n) : Integer.toString(n);
    }

    /** Ends the Timer's thread with the service that owns this timer. */
    public void release() {
        timer.cancel();
    }
}
