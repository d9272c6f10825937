/*
 * Android calls afterTextChanged once per edit, and the watcher forwards the field's own Editable
 * as the payload. The before and during callbacks do nothing.
 */
package ru.tellevan.android.beam.ui;

import android.text.Editable;
import android.text.TextWatcher;

import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.SimpleEventDispatcher;

/**
 * Sends an event with the changed text after every change.
 */
public class TextChangeWatcher extends SimpleEventDispatcher<Object> implements TextWatcher {

    public void afterTextChanged(Editable s) {
        dispatchEvent(new Event<Object>(s));
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

}
