/*
 * BooleanTextWatcher that reports true while the text holds a non-whitespace character and false
 * when it is blank.
 */
package ru.tellevan.android.beam.ui;

import ru.tellevan.android.beam.Filter;

public class EmptyTextWatcher extends BooleanTextWatcher {

    public EmptyTextWatcher() {
        super(getEmptyStringFilter());
    }

    private static Filter<String> getEmptyStringFilter() {
        return new Filter<String>() {
            public boolean isOk(String item) {
                return item != null && item.trim().length() != 0;
            }
        };
    }

}
