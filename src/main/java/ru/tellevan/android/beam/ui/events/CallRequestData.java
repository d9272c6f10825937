/*
 * Describes a call request: the number to show, the number to dial and the call direction.
 */
package ru.tellevan.android.beam.ui.events;

public class CallRequestData {
    public static final int INCOMING_CALL = 17194;
    public static final int OUTGOING_CALL = 17195;
    public static final int OUTGOING_MOBILE_CALL = 17196;

    private final String showNumber;
    private final String callNumber;
    private final int type;

    /**
     * showNumber and callNumber may differ; makeCall in CallRequestDispatcher passes the same
     * number for both.
     */
    public CallRequestData(String showNumber, String callNumber, int type){
        this.showNumber = showNumber;
        this.callNumber = callNumber;
        this.type = type;
    }

    public String getShowNumber() {
        return showNumber;
    }

    public String getCallNumber() {
        return callNumber;
    }

    /**
     * Only INCOMING_CALL counts as incoming; both outgoing kinds, and any other code, give false.
     */
    public boolean isIncoming(){
        return type == INCOMING_CALL;
    }

    public int getType(){
        return type;
    }
}
