package ru.tellevan.android.beam.ui.dropdown;

/**
 * Told the position of the drop-down element that was pressed.
 */
public interface DropDownButtonListener {

    void onDropDownMenuButtonPressed(int position);

}
