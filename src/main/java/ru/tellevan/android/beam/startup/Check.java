/*
 * Condition that CheckThread polls until it passes or the retries run out.
 */
package ru.tellevan.android.beam.startup;

public interface Check
{
    boolean isOk();
}
