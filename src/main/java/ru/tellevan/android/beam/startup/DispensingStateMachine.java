/*
 * Combines setting an integer mode with dispensing a value of type A.
 */
package ru.tellevan.android.beam.startup;

public interface DispensingStateMachine<A> extends StateMachine, Dispenser<A>
{
}
