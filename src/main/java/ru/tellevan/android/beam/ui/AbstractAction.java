package ru.tellevan.android.beam.ui;

import android.view.MotionEvent;

/**
 * An abstract action class. Should be subclassed to have some action added to
 * ActionTable.
 */
public class AbstractAction {
    private final String mName;

    /**
     * Subclasses give each action the name under which ActionTable stores and finds it.
     */
    protected AbstractAction(String name) {
        super();
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * Both exec overloads do nothing by default, so a subclass overrides only the one it handles.
     */
    public void exec(String param) {}

    public void exec(MotionEvent motionEvent) {}
}
