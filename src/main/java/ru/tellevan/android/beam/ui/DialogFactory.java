/*
 * Builds a title-less Dialog from a layout resource described by DialogParameters. It fills the
 * title, body text and two button labels by view id, and wires each button to dismiss the dialog
 * before notifying the DialogClickListener.
 */
package ru.tellevan.android.beam.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class DialogFactory {

    public static Dialog getTwoButtonDialog(final DialogParameters dp,
            Context context, final DialogClickListener listener) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dp.getLayout());
        // Clearing the decor view's background leaves only the layout's own drawing visible around
        // the content.
        dialog.getWindow().getDecorView().setBackgroundDrawable(null);

        ((TextView) dialog.findViewById(dp.getTextId())).setText(dp.getText());
        ((TextView) dialog.findViewById(dp.getTitleId()))
                .setText(dp.getTitle());

        Button ok = (Button) dialog.findViewById(dp.getLeftButtonId());
        Button cancel = (Button) dialog.findViewById(dp.getRightButtonId());
        ok.setText(dp.getLeftButton());
        cancel.setText(dp.getRightButton());

        // Dismissing first means the listener runs with this dialog already closed, so it can open
        // another dialog without this one still showing.
        ok.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                listener.leftButtonClicked();
            }
        });

        cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                listener.rightButtonClicked();
            }
        });

        return dialog;
    }
}
