/*
 * Callback that NumpadLayout invokes for each key press or long press.
 */
package ru.tellevan.android.beam.ui.numpad;

public interface NumpadEventListener {
    void onNumpadEvent(NumpadEvent event);
}
