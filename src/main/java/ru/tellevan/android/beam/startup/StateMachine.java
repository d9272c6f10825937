/*
 * Contract for objects switched between modes identified by an int.
 */
package ru.tellevan.android.beam.startup;

public interface StateMachine
{
    void setMode( int mode );
}
