/*
 * Single-method source that hands out a value of type A.
 */
package ru.tellevan.android.beam.startup;

public interface Dispenser<A>
{
    A dispense();
}
