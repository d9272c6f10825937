package ru.tellevan.android.beam.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.tellevan.android.beam.R;

/**
 * Overlay shown while the phone service is starting. OverlayFragmentReplacer hides it once the
 * service is online.
 */
public class SplashFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.beam_splash, null);
	}
}
