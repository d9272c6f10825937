/*
 * Carries the code of a pressed call-screen button through call button events.
 */
package ru.tellevan.android.beam.ui.events;

/**
 * Данные кнопок звонков
 *
 * @see EventDispatcher
 */
public class CallButtonEventData {
    /**
     * Action codes start at 23, above the DTMF digits 0 to 9, so a type of 0..9 reads as a keypad
     * digit and 23..26 as a call action.
     */
    public static final int DROPPED_CALL = 23;
    public static final int ACCEPTED_CALL = 24;
    public static final int LOUD_CALL = 25;
    public static final int MUTE_MIC = 26;

    public static final int DTMF_0 = 0;
    public static final int DTMF_1 = 1;
    public static final int DTMF_2 = 2;
    public static final int DTMF_3 = 3;
    public static final int DTMF_4 = 4;
    public static final int DTMF_5 = 5;
    public static final int DTMF_6 = 6;
    public static final int DTMF_7 = 7;
    public static final int DTMF_8 = 8;
    public static final int DTMF_9 = 9;


    /**
     * The constructor does not check this against the constants; any int is accepted.
     */
    private final int type;

    public CallButtonEventData( int type){
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
