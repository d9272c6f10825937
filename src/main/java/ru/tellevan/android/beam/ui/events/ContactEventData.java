/*
 * Pairs a contact with an int code, TO_DETAIL_CONTACT or TO_CONTACT, that contact event listeners
 * read through getType; the constructor does not check the code.
 */
package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.fragments.contacts.BeamContact;

public class ContactEventData {
    public static final int TO_DETAIL_CONTACT = 1000812;
    public static final int TO_CONTACT = 1000813;

    private final BeamContact item;
    private final int type;

    public ContactEventData(BeamContact item, int type){
        this.item = item;
        this.type = type;
    }

    public BeamContact getBeamContact() {
        return item;
    }

    public int getType(){
        return type;
    }
}
