/*
 * Switches a list screen between a loading indicator, an alert text holding the empty-list
 * message, and the list itself. It does this by toggling the visibility of views found under root
 * by ID and of the given list view. It starts in preloader mode.
 */
package ru.tellevan.android.beam.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import ru.tellevan.android.beam.R;

public class PreloaderAndAlert {
	
	public static final int PRELOADER_MODE = 0;
	public static final int ALERT_MODE = 1;
	public static final int NORMAL_MODE = 2;
	
	private TextView alert;
	private ViewGroup preloader;
	private int mode;
	private ListView listView;
	private final boolean slowData;
	
	public PreloaderAndAlert(ViewGroup root, boolean slow, String emptyListText, ListView listView) {
		alert = (TextView) root.findViewById(R.id.alert);
		
		preloader = (ViewGroup) root.findViewById(R.id.preloader);
		this.listView = listView;
		alert.setText(emptyListText);
		slowData = slow;
		setMode(PRELOADER_MODE);
	}
	
	public int getMode() {
		return mode;
	}
	
	public void setMode(int mode) {
		// When data is not slow, a preloader request becomes NORMAL_MODE, so the list shows at
		// once and getMode reports 2. Other values pass unchanged, and a value matching no case
		// changes no visibility.
		this.mode = mode == PRELOADER_MODE && !slowData ? NORMAL_MODE : mode;
		switch(this.mode) {
		case ALERT_MODE:
			alert.setVisibility(View.VISIBLE);
			preloader.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			break;
			
		case NORMAL_MODE:
			alert.setVisibility(View.GONE);
			preloader.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			listView.setEnabled(true);
			break;
			
		case PRELOADER_MODE:
			alert.setVisibility(View.GONE);
			preloader.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			listView.setEnabled(false);
			break;
		}
	}
	
	public void showPreloader(boolean show) {
		// Toggles only the alert and the preloader, leaving the list and the stored mode
		// untouched.
		alert.setVisibility(!show ? View.VISIBLE: View.GONE);
		preloader.setVisibility(show? View.VISIBLE: View.GONE);
	}
}
