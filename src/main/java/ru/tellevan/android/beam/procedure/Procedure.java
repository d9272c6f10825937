/*
 * Holds validations and one listener; the constructor is package-private, so only classes in this
 * package can subclass it.
 */
package ru.tellevan.android.beam.procedure;

import java.util.List;

public abstract class Procedure
{
    private final List<Validation<?>> validations;
    private final ValidationListener globalListener;

    Procedure( List<Validation<?>> validations, ValidationListener listener )
    {
        this.validations = validations;
        this.globalListener = listener;
    }

    public void validate()
    {
    }
}
