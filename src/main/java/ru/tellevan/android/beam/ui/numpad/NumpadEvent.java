/*
 * Immutable carrier of the text a numpad key produced for one press.
 */
package ru.tellevan.android.beam.ui.numpad;

public class NumpadEvent {
    private final String letters;

    public NumpadEvent(String letters) {
        this.letters = letters;
    }

    public String getLetters() {
        return letters;
    }
}
