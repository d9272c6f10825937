package ru.tellevan.android.beam.core.safegetter;

/**
 * Error class for holding information about why call for getting safe gotten object failed
 * Used in connection with {@link SafeGetter}
 */
@SuppressWarnings("ALL")
public class SafeGetterError {
    /**
     * Values for type. SafeGetter raises EMPTY_RETRIEVE_DATA_ERROR for null data and
     * MAXIMUM_RETRIES_REACHED_ERROR when readiness never comes.
     */
    public static final int EMPTY_RETRIEVE_DATA_ERROR = 9;
    public static final int MAXIMUM_RETRIES_REACHED_ERROR = 10;
    public static final int OBJECT_DISAPPEARED_ERROR = 11;

    private final int type;

    public SafeGetterError(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

}
