/*
 * Single-method callback that is handed a ValidationResult to inspect.
 */
package ru.tellevan.android.beam.procedure;

public interface ValidationListener
{
    void onValidationResult( ValidationResult result );
}
