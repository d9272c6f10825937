package ru.tellevan.android.system;

/**
 * Static logger over android.util.Log. Messages given without a tag go under TAG.
 */
public class Log {

    private static final String TAG = "Beam";

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void e(String message) {
        android.util.Log.e(TAG, message);
    }

    public static void e(Throwable throwable, String message) {
        android.util.Log.e(TAG, message, throwable);
    }

    public static void i(String message) {
        android.util.Log.i(TAG, message);
    }
}
