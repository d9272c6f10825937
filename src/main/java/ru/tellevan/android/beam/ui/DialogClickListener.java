/*
 * Receives left and right button presses from DialogFactory dialogs.
 */
package ru.tellevan.android.beam.ui;

public interface DialogClickListener {
    void leftButtonClicked();

    void rightButtonClicked();
}
