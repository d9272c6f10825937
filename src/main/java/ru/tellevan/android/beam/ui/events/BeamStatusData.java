/*
 * Immutable pairing of a sip address with its new online status, carried by status change events
 * such as those BeamStatusDispatcher sends.
 */
package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.core.OnlineStatus;

/**
 * Данные изменения статуса пользователя
 */
public class BeamStatusData {

    private final String sip;
    private final OnlineStatus status;

    public BeamStatusData(String sip, OnlineStatus status){
        this.sip = sip;
        this.status = status;
    }

    public String getSip() {
        return sip;
    }

    public OnlineStatus getStatus() {
        return status;
    }
}
