/*
 * Pairs a phone number with the sip address found for it.
 */
package ru.tellevan.android.beam.ui.events;

public class BeamNumberResponse {

    private final String phone;
    private final String sip;

    public BeamNumberResponse(String phone, String sip){
        this.phone = phone;
        this.sip = sip;
    }

    public String getPhone() {
        return phone;
    }

    public String getSip() {
        return sip;
    }

    /**
     * True only for a non-null, non-empty sip; both null and "" count as having no sip.
     */
    public boolean hasSip(){
        return sip != null && sip.length() > 0;
    }
}
