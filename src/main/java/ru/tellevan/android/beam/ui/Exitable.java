/*
 * Single-method contract for objects that can be told to exit.
 */
package ru.tellevan.android.beam.ui;

public interface Exitable {

    void exit();
}
