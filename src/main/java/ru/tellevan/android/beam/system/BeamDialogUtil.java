/*
 * Shows a BeamDialog under the given tag in one fragment transaction. Any fragment already shown
 * under that tag is removed first, and the transaction goes on the back stack so Back can undo it.
 */
package ru.tellevan.android.beam.system;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import ru.tellevan.android.beam.ui.BeamDialog;
import ru.tellevan.android.beam.ui.BeamDialogData;

public class BeamDialogUtil {
	public static void showDialog(FragmentManager fragmentManager, String DIALOG_TAG, BeamDialogData data) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		Fragment prev = fragmentManager.findFragmentByTag(DIALOG_TAG);
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		BeamDialog beamDialog = new BeamDialog();
		beamDialog.setData(data);
		beamDialog.show(ft, DIALOG_TAG);
	}
}
