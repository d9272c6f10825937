/*
 * Holds the four strings a button reads from its XML attributes, the short and long action names
 * and their values, together with the action table that ButtonListener executes them through.
 */
package ru.tellevan.android.beam.ui;

import android.content.Context;
import android.util.AttributeSet;

import ru.tellevan.android.beam.system.Tools;

public class ButtonProperties {

    /** Value of short action. */
    protected final String mShortValue;
    /** Short action. */
    protected final String mShortKeyAction;
    /** Value of long action. */
    protected final String mLongValue;
    /** Long action. */
    protected final String mLongKeyAction;

    /**
     * Action table
     */
    private ActionTable mActionTable = null;

    /**
     * Each attribute is read through Tools.getStringAttributeValue with the flag true.
     * ButtonListener calls length() on both action names, so they must be non-null for a press to
     * be handled.
     */
    public ButtonProperties(Context context, AttributeSet attrs) {
        this.mShortValue = Tools.getStringAttributeValue(context, attrs,
                "short_value", true);
        this.mShortKeyAction = Tools.getStringAttributeValue(context, attrs,
                "short_act", true);
        this.mLongValue = Tools.getStringAttributeValue(context, attrs,
                "long_value", true);
        this.mLongKeyAction = Tools.getStringAttributeValue(context, attrs,
                "long_act", true);
    }

    protected ActionTable getmActionTable() {
        return mActionTable;
    }

    protected void setmActionTable(ActionTable mActionTable) {
        this.mActionTable = mActionTable;
    }
}
