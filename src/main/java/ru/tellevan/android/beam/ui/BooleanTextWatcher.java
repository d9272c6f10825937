/*
 * Turns edits in a text field into Boolean events by running the whole text through a filter after
 * each change and dispatching the result only when it differs from the last one sent.
 */
package ru.tellevan.android.beam.ui;

import android.text.Editable;
import android.text.TextWatcher;

import ru.tellevan.android.beam.Filter;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.SimpleEventDispatcher;

public class BooleanTextWatcher extends SimpleEventDispatcher<Boolean> implements TextWatcher {

    private Filter<String> filter;
    private Boolean currentState;

    public BooleanTextWatcher(Filter<String> filter) {
        this.filter = filter;
    }

    public void afterTextChanged(Editable s) {
        boolean newState = filter.isOk(s.toString());
        // The first change always dispatches because no state exists yet; after that only a flip
        // between true and false does.
        if (currentState == null || !(currentState == newState)) {
            dispatchEvent(new Event<Boolean>(newState));
            currentState = newState;
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

}
