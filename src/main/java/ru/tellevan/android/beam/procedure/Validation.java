/*
 * Pairs typed data with a listener; subclasses in this package implement validate().
 */
package ru.tellevan.android.beam.procedure;

public abstract class Validation<A>
{
    private final A data;
    private final ValidationListener listener;

    public abstract void validate();

    Validation( A data, ValidationListener listener )
    {
        this.data = data;
        this.listener = listener;
    }
}
