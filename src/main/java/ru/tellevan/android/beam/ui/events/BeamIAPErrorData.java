/*
 * Holds an error code and message from a money transfer and decides whether the error is fatal.
 */
package ru.tellevan.android.beam.ui.events;

/**
 * Данные ошибки о переводе денег
 */
public class BeamIAPErrorData {
    private final int SERVICE_UNAVAILABLE_CODE = 105;
    private final String SERVICE_UNAVAILABLE_MESSAGE = "service unavailable";

    private final String message;
    private final int type;

    public BeamIAPErrorData(int type, String message){
        this.type = type;
        this.message = message;
    }

    public int getType()
    {
        return type;
    }

    public String getMessage()
    {
        return message;
    }

    public boolean isFatal()
    {
        // Fatal when the code is 105 or the lower-cased message contains "service unavailable",
        // e.g. "Service Unavailable, retry"; a null message with any other code throws
        // NullPointerException.
        return type == SERVICE_UNAVAILABLE_CODE || message.toLowerCase().contains(SERVICE_UNAVAILABLE_MESSAGE);
    }
}
