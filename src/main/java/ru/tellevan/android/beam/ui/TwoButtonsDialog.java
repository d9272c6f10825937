package ru.tellevan.android.beam.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class TwoButtonsDialog extends DialogFragment {
	private DialogParameters params;
	private Context context;
	private DialogClickListener listener;
	
	
	/**
	 * Used when the framework re-creates the dialog; onCreate then closes it.
	 */
	public TwoButtonsDialog() {
		super();
	}

	public TwoButtonsDialog(DialogParameters dp, Context context, DialogClickListener listener) {
		super();
		this.params = dp;
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Re-created by the framework, the dialog has no params, context or listener, so it is
	 * closed without being built.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (params == null) {
			setShowsDialog(false);
			dismiss();
		}
	}


	/**
	 * The dialog is rebuilt on every call from the params, context and listener given to the
	 * constructor.
	 */
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		return DialogFactory.getTwoButtonDialog(params, context, listener);
    }

	
	
}
