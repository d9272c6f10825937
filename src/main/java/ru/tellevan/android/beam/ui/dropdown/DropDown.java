/*
 * The popup is built once in the constructor. setupElements then fills the manager's container
 * with element and divider views, and showAsDropDown opens it under an anchor. Each element's
 * click listener captures its index, closes the popup and then calls the listener, if one is set.
 * setupElements can be called again to replace the list, and a listener set later applies to the
 * presses that follow.
 */
package ru.tellevan.android.beam.ui.dropdown;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.List;

/**
 * Popup list of text elements shown under an anchor view. Pressing element i closes the list and
 * reports i to the selection listener.
 */
public class DropDown {

    private LayoutInflater inflater;
    private DropDownElementManager manager;
    private View root;
    private PopupWindow popup;
    private int xOffset;
    private int yOffset;
    private DropDownButtonListener listener;

    /**
     * The offsets are in pixels from the anchor's bottom left corner.
     */
    public DropDown(LayoutInflater inflater, int layoutId, DropDownElementManager manager, int xOffset, int yOffset) {
        this.inflater = inflater;
        this.manager = manager;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        root = inflater.inflate(layoutId, null);
        // The last argument makes the popup focusable, so it takes key events such as Back while
        // it is open.
        popup = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside the list close it.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setDropDownSelectionListener(DropDownButtonListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the elements, with a divider between each two.
     */
    public void setupElements(List<String> elements) {
        ViewGroup container = manager.getElementsLayout(root);
        // Cleared first so that repeated calls replace the old elements instead of adding to them.
        container.removeAllViews();
        int size = elements.size();
        for (int i = 0; i < size; i++) {
            // A divider goes before every element but the first, so n elements get n-1 dividers;
            // e.g. 3 elements give element, divider, element, divider, element.
            if (i > 0) {
                container.addView(inflater.inflate(manager.getDividerLayout(), container, false));
            }
            View element = inflater.inflate(manager.getElementLayout(), container, false);
            manager.setElementText(element, elements.get(i));
            // Size 1 is checked first so that a sole element gets the single look rather than the
            // top one; for 3 elements, indices 0, 1 and 2 get top, mid and bottom.
            if (size == 1) {
                manager.setupSingleElement(element);
            } else if (i == 0) {
                manager.setupTopElement(element);
            } else if (i == size - 1) {
                manager.setupBottomElement(element);
            } else {
                manager.setupMidElement(element);
            }
            element.setOnClickListener(getElementListener(i));
            container.addView(element);
        }
    }

    private View.OnClickListener getElementListener(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // With no listener set, a press only closes the list.
                if (listener != null) {
                    listener.onDropDownMenuButtonPressed(position);
                }
            }
        };
    }

    public void showAsDropDown(View anchor) {
        popup.showAsDropDown(anchor, xOffset, yOffset);
    }
}
