/*
 * Builds the dialog's view from the image layout and keeps it in the inherited dialog field. It
 * also strips the window's title and default background.
 */
package ru.tellevan.android.beam.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import ru.tellevan.android.beam.R;

/**
 * A BeamDialog whose layout also shows a picture above its text.
 */
public class BeamDialogWithImage extends BeamDialog {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        dialog = inflater.inflate(R.layout.beam_dialog_with_image, null);
        // This must run before the dialog's content is set, which the DialogFragment does after
        // onCreateView returns; requesting a feature after that throws.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the layout's own drawing visible, without
        // the default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }
}
