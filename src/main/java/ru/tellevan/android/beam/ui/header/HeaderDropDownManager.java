/*
 * Supplies the drop-down widget with its layouts, its container view and the backgrounds for the
 * header menu. Each element gets one of four backgrounds, depending on whether it sits at the top,
 * middle or bottom of the list or is the only element. There is one code path for API levels below
 * Jelly Bean and another for Jelly Bean and later.
 */
package ru.tellevan.android.beam.ui.header;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.ui.dropdown.DropDownElementManager;

public class HeaderDropDownManager implements DropDownElementManager {
    /**
     * Source of the four button backgrounds; a Drawable is fetched anew on every setup call.
     */
    private Resources resources;

    public HeaderDropDownManager(Resources resources) {
        this.resources = resources;
    }

    @Override
    public int getElementLayout() {
        return R.layout.beam_dropdown_element;
    }

    @Override
    public int getDividerLayout() {
        return R.layout.beam_dropdown_divider;
    }

    @Override
    public ViewGroup getElementsLayout(View root) {
        // Looks up the container by id under root, so root must hold a ViewGroup with id
        // context_buttons; findViewById returns null if it does not.
        return (ViewGroup) root.findViewById(R.id.context_buttons);
    }

    @Override
    public void setElementText(View element, String text) {
        ((TextView) element.findViewById(R.id.dropdown_element)).setText(text);
    }

    @Override
    public void setupTopElement(View element) {
        Drawable topDrawable = resources.getDrawable(R.drawable.beam_dropdown_top_button);
        // View.setBackground exists only from API 16 (Jelly Bean), so older devices need the
        // deprecated setBackgroundDrawable; the other three setup methods branch the same way.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            element.setBackgroundDrawable(topDrawable);
        } else {
            element.setBackground(topDrawable);
        }
    }

    @Override
    public void setupBottomElement(View element) {
        Drawable bottomDrawable = resources.getDrawable(R.drawable.beam_dropdown_bottom_button);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            element.setBackgroundDrawable(bottomDrawable);
        } else {
            element.setBackground(bottomDrawable);
        }
    }

    @Override
    public void setupMidElement(View element) {
        Drawable midDrawable = resources.getDrawable(R.drawable.beam_dropdown_mid_button);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            element.setBackgroundDrawable(midDrawable);
        } else {
            element.setBackground(midDrawable);
        }
    }

    @Override
    public void setupSingleElement(View element) {
        Drawable singleDrawable = resources.getDrawable(R.drawable.beam_dropdown_single_button);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            element.setBackgroundDrawable(singleDrawable);
        } else {
            element.setBackground(singleDrawable);
        }
    }
}
