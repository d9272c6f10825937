/*
 * Displays a fixed layout with no behaviour of its own; inflating with a null root means the
 * layout root's own layout_ attributes are not applied.
 */
package ru.tellevan.android.beam.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.tellevan.android.beam.R;

public class ContactBeamFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.beam_contact_fragment, null);
    }
}
