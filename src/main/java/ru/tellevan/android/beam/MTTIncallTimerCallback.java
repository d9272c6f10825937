/*
 * Receives each timer tick's elapsed call time as "mm:ss", and the timer's cancellation.
 */
package ru.tellevan.android.beam;

public interface  MTTIncallTimerCallback {
    void  onNewTime(String displayName, String time);
    void onTimerCancel();
}
