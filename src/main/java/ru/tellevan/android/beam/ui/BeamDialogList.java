/*
 * A dialog fragment listing stacked buttons under a title. onCreateView builds a fixed number of
 * button slots (maxElements), separated by dividers. setupButtons then fills the bottom slots with
 * labels and hides the unused top slots. Clicks pass through localClickListener, which forwards to
 * whichever listener the latest BeamDialogData supplied at the moment of the click. The event
 * holds the label's index, and a cancel sends CANCEL. Data set before the view exists is held and
 * applied in onResume.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.event.Event;

public class BeamDialogList extends DialogFragment {

    private BeamDialogClickListener clickListener;
    private BeamDialogData dialogData;
    /**
     * Fixes how many slots the layout gets; the no-argument constructor's 0 builds none.
     */
    private final int maxElements;

    public final static int CANCEL = -1;
    private boolean shown = false;
    private View dialog;

    /**
     * Reads clickListener when a click arrives, so setup can swap in a new listener after the
     * buttons are already bound.
     */
    private BeamDialogClickListener localClickListener = new BeamDialogClickListener() {
        @Override
        public void onEventReceived(final Event<Integer> event) {
            if (clickListener != null) {
                clickListener.onEventReceived(event);
            }
        }
    };

    /**
     * Used when the framework re-creates the dialog; onCreate then closes it.
     */
    public BeamDialogList() {
        this(0);
    }

    public BeamDialogList(final int maxElements) {
        this.maxElements = maxElements;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the framework: the data and listener are gone, and the owner shows a new
        // dialog when asked.
        if (savedInstanceState != null) {
            // A re-created instance has no data or listener, so it closes at once.
            dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (dialogData != null) {
            setup(dialogData);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Passing the container with false gives the view the container's layout parameters
        // without attaching it.
        dialog = inflater.inflate(R.layout.beam_dialog_list, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.buttons);
        // Children are ordered button, divider, button: button i sits at index 2i and the divider
        // before it at 2i-1. For example, 3 slots give five children. The last button uses the
        // list_element layout and the others use the center variant.
        for (int i = 0; i < maxElements; i++) {
            if (i != 0) {
                FrameLayout divider = (FrameLayout) inflater.inflate(R.layout.beam_dialog_divider, null);
                layout.addView(divider, i * 2 - 1);
            }
            Button element = (Button) inflater.inflate(i < maxElements - 1 ? R.layout.beam_dialog_list_element_center
                    : R.layout.beam_dialog_list_element, null);
            layout.addView(element, i * 2);
        }
        return dialog;
    }

    public void setData(final BeamDialogData data) {
        dialogData = data;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (!shown) {
            super.show(manager, tag);
            shown = true;
        }
    }

    public BeamDialogData getData() {
        return dialogData;
    }

    public void setup(final BeamDialogData data) {
        // Before onCreateView only the data is stored; onResume calls setup again once the view
        // exists.
        if (dialog == null) {
            dialogData = data;
        } else {
            TextView titleText = (TextView) dialog.findViewById(R.id.dialog_title);
            titleText.setText(data.getTitle());
            setupButtons(data.getButtons(), localClickListener);
            dialog.invalidate();
            // Assigned after the buttons are bound; this is harmless because localClickListener
            // looks the listener up at click time.
            clickListener = data.getListener();
            dialogData = data;
        }
    }

    private void setupButtons(final String[] buttonNames, final BeamDialogClickListener listener) {
        final LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.buttons);
        int nameCount = buttonNames.length;
        // diff is the number of top slots to hide. For example, with 4 slots and 2 names diff is
        // 2: slots 0 and 1 are hidden, slot 2 shows names[0] with event 0, and slot 3 shows
        // names[1] with event 1. With more names than slots, diff is negative and every slot is
        // shown.
        int diff = maxElements - nameCount;
        for (int i = 0; i < maxElements; i++) {
            Button button = (Button) layout.getChildAt(i * 2);
            // The divider at 2i+1 follows button i, and the last button has none, hence the
            // lastElement check below.
            FrameLayout divider = (FrameLayout) layout.getChildAt(i * 2 + 1);
            boolean elementVisible = i >= diff;
            boolean lastElement = i == maxElements - 1;
            button.setVisibility(elementVisible ? View.VISIBLE : View.GONE);
            if (elementVisible) {
                button.setText(buttonNames[i - diff]);
                button.setOnClickListener(integerEventListener(localClickListener, i - diff));
            }
            if (!lastElement) {
                // A divider follows its button's visibility, so no divider shows above the first
                // visible button.
                divider.setVisibility(elementVisible ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        shown = false;
        if (clickListener != null) {
            clickListener.onEventReceived(new Event<Integer>(CANCEL));
        }
    }

    private View.OnClickListener integerEventListener(final BeamDialogClickListener listener, final int eventId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as in BeamDialog: the flag is reset and the listener notified before
                // the dialog is dismissed.
                shown = false;
                if (listener != null) {
                    listener.onEventReceived(new Event<Integer>(eventId));
                }
                dismiss();
            }
        };
    }
}
