/*
 * Immutable pass or fail outcome with a failure description; only this package can construct one,
 * and the description is returned exactly as stored, even when null.
 */
package ru.tellevan.android.beam.procedure;

public class ValidationResult
{
    private final boolean validationSuccess;
    private final String failureDescription;

    ValidationResult( boolean success, String description )
    {
        this.validationSuccess = success;
        this.failureDescription = description;
    }

    public boolean isSuccessful()
    {
        return validationSuccess;
    }

    public String getFailureDescription()
    {
        return failureDescription;
    }
}
