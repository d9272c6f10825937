/*
 * Callback with a single no-argument method signalling a passed check.
 */
package ru.tellevan.android.beam.startup;

public interface CheckListener
{
    void CheckPassed();
}
