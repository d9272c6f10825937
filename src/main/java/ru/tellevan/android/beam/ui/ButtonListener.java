/*
 * Bridges a view's click and long-click callbacks to the actions configured in ButtonProperties.
 * Each press takes the short or long action name and value and hands them to the properties'
 * action table, then passes the same event on to an optional external listener. Touch events are
 * returned unhandled, so the view's normal click detection still runs.
 */
package ru.tellevan.android.beam.ui;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;

public class ButtonListener implements OnClickListener, OnTouchListener,
        OnLongClickListener {
    private ButtonProperties mButtonProperties;

    private OnClickListener externalClickListener = null;
    private OnLongClickListener externalLongClickListener = null;

    /**
     * The Constructor of the ButtonListener.
     * 
     * @param bp
     *            - button actions and their values
     */
    public ButtonListener(ButtonProperties bp) {
        mButtonProperties = bp;
    }

    public void onClick(View view) {
        Log.d("CRI", "button clicked");

        // The short action runs only when an action name is set and an action table has been
        // attached; the external listener is called either way.
        if (mButtonProperties.mShortKeyAction.length() > 0) {
            if (mButtonProperties.getmActionTable() != null) {
                Log.d("CRI", "short key:" + mButtonProperties.mShortKeyAction);
                mButtonProperties.getmActionTable().exec(
                        mButtonProperties.mShortKeyAction,
                        mButtonProperties.mShortValue);
            }
        }
        if (externalClickListener != null)
            externalClickListener.onClick(view);
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    public boolean onLongClick(View view) {

        if (mButtonProperties.mLongKeyAction.length() > 0) {
            if (mButtonProperties.getmActionTable() != null) {
                mButtonProperties.getmActionTable().exec(
                        mButtonProperties.mLongKeyAction,
                        mButtonProperties.mLongValue);
            }
        }

        // With no external listener the long click counts as consumed, so Android does not also
        // deliver onClick for it.
        boolean res = true;
        if (externalLongClickListener != null)
            res = externalLongClickListener.onLongClick(view);

        return res;
    }

    public void setExternalClickListener(OnClickListener e) {
        externalClickListener = e;
    }

    public void setExternalLongClickListener(OnLongClickListener e) {
        externalLongClickListener = e;
    }
}
