package ru.tellevan.android.beam.ui.dropdown;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the layouts of a DropDown's elements and dividers, the container in its root that
 * holds them, and the look of an element by its place in the list.
 */
public interface DropDownElementManager {

    int getElementLayout();

    int getDividerLayout();

    ViewGroup getElementsLayout(View root);

    void setElementText(View element, String text);

    void setupTopElement(View element);

    void setupBottomElement(View element);

    void setupMidElement(View element);

    void setupSingleElement(View element);

}
