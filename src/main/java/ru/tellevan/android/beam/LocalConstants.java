package ru.tellevan.android.beam;

/**
 * These are compile-time constants that are inlined into the classes using them, so changing one
 * means rebuilding those classes too.
 */
public class LocalConstants {

    public static final boolean SHOW_JSON_LOGS               = false;

    // Show the icon in the status bar
    public static final boolean STATUS_NOTIFICATION_ENABLED  = false;

    public static final boolean PRESENCE_NOT_WORKING         = true;

    public static final boolean POOLS_UPDATE_REQUEST_ENABLED = true;

    // Time after which a call is automatically dropped (in milliseconds)
    public static final long CALL_AUTO_DROP_TIME = 15 * 1000;


    // Sender address of confirmation sms
    public static final String BEAM_SMS_CONFIRMATION_ADDRESS = "Beam.";



}
