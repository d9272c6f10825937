/*
 * A dialog fragment showing a title, a text and one or two buttons from the beam_dialog layout.
 * Data given through setData is applied in onResume, after onCreateView has inflated the view that
 * setup searches. Calling setup directly needs that view to exist already. A button click sends
 * the listener an Event<Integer> holding the button index, 0 or 1, and a cancel sends CANCEL. The
 * shown flag stops repeated show calls until a click or a cancel clears it.
 */
package ru.tellevan.android.beam.ui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.event.Event;

public class BeamDialog extends DialogFragment {

    private BeamDialogClickListener clickListener;
    private BeamDialogData dialogData;
    protected View dialog;

    /**
     * Kept apart from the button indices 0 and 1, so listeners can tell a cancel from a click.
     */
    public final static int CANCEL = -1;
    private boolean shown = false;

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the views are refilled from the latest stored data.
        if (dialogData != null) {
            setup(dialogData);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        dialog = inflater.inflate(R.layout.beam_dialog, null);
        // A window feature must be requested before content is set, and the fragment only gives
        // its dialog the content view after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the inflated layout's own drawing visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A second show while the dialog is up is ignored, so a double tap adds the fragment only
        // once.
        if (!shown) {
            super.show(manager, tag);
            shown = true;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Clearing the flag lets the same instance be shown again.
        shown = false;
        if (clickListener != null) {
            clickListener.onEventReceived(new Event<Integer>(CANCEL));
        }
    }

    public void setData(final BeamDialogData data) {
        // Only stores the data; the views are filled on the next onResume.
        dialogData = data;
    }

    public void setup(final BeamDialogData data) {
        setup(data.getTitle(), data.getText(), data.getButtons(), data.getListener());
    }

    /**
     * A one-element array uses the single button; otherwise the two-button row shows buttons[0]
     * and buttons[1], with events 0 and 1.
     */
    public void setup(final String title, final String text, final String[] buttons, final BeamDialogClickListener clickListener) {
        TextView titleText = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView dialogText = (TextView) dialog.findViewById(R.id.dialog_text);
        titleText.setText(title);
        dialogText.setText(text);
        LinearLayout twoButtons = (LinearLayout) dialog.findViewById(R.id.two_buttons);
        Button singleButton = (Button) dialog.findViewById(R.id.single_button);
        if (buttons.length == 1) {
            singleButton.setVisibility(View.VISIBLE);
            twoButtons.setVisibility(View.GONE);
            singleButton.setOnClickListener(integerEventListener(clickListener, 0));
            singleButton.setText(buttons[0]);
        } else {
            singleButton.setVisibility(View.GONE);
            twoButtons.setVisibility(View.VISIBLE);
            Button leftButton = (Button) dialog.findViewById(R.id.button_left);
            Button rightButton = (Button) dialog.findViewById(R.id.button_right);
            leftButton.setOnClickListener(integerEventListener(clickListener, 0));
            leftButton.setText(buttons[0]);
            rightButton.setOnClickListener(integerEventListener(clickListener, 1));
            rightButton.setText(buttons[1]);
        }
        // Kept for onCancel; the button handlers already captured the listener when they were
        // built.
        this.clickListener = clickListener;
    }

    private View.OnClickListener integerEventListener(final BeamDialogClickListener listener, final int eventId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is reset and the listener notified before dismiss, so a listener may
                // show the dialog again.
                shown = false;
                if (listener != null) {
                    listener.onEventReceived(new Event<Integer>(eventId));
                }
                dismiss();
            }
        };
    }
}
