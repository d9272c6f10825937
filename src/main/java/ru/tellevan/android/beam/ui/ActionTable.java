package ru.tellevan.android.beam.ui;

import android.view.MotionEvent;

import java.util.Hashtable;

/**
 * Holds a number of actions executed on named events. Each action could be
 * retrieved from the Hashtable basis and executed with passing a string param.
 * Action names can be anything and should be well known by all of the action
 * attached.
 */
public class ActionTable extends Hashtable<String, AbstractAction> {
    private static final long serialVersionUID = 4354534523333461L;

    /**
     * Executes action with a name actionName and passes param to it.
     */
    public void exec(String actionName, String param) {
        // actionName must belong to an added action. For an unknown name get returns null and the
        // next line throws NullPointerException.
        AbstractAction action = get(actionName);
        action.exec(param);
    }

    public void exec(String actionName, MotionEvent param) {
        AbstractAction action = get(actionName);
        action.exec(param);
    }

    /**
     * Adds action to the table.
     */
    public void addAction(AbstractAction act) {
        // The name is the key, so an action with an existing name replaces the earlier one.
        // Hashtable rejects a null name with NullPointerException.
        put(act.getName(), act);
    }
}
