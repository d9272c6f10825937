package ru.tellevan.android.system;

import android.net.Uri;

/**
 * Builds and reads strings of "key=value;" pairs, such as the account data kept by the core.
 * Values are uri-encoded, so they may hold any character. The add methods return the extended
 * string; the get methods read the first pair with the key.
 */
public class StringConstructor {

    public static String addStringKey(String source, String key, String value) {
        return source + key + "=" + Uri.encode(value == null ? "" : value) + ";";
    }

    public static String addBooleanKey(String source, String key, Boolean value) {
        return addStringKey(source, key, String.valueOf(value));
    }

    /**
     * null when the source is null or has no such key.
     */
    public static String getStringFromKey(String source, String key) {
        String value = null;
        if (source != null) {
            for (String pair : source.split(";")) {
                if (pair.startsWith(key + "=")) {
                    value = Uri.decode(pair.substring(key.length() + 1));
                    break;
                }
            }
        }
        return value;
    }

    /**
     * false when the key is missing.
     */
    public static boolean getBooleanFromKey(String source, String key) {
        return Boolean.parseBoolean(getStringFromKey(source, key));
    }

    /**
     * A missing or non-numeric value throws NumberFormatException.
     */
    public static int getIntFromKey(String source, String key) {
        return Integer.parseInt(getStringFromKey(source, key));
    }
}
