/*
 * Builds the about screen, which shows a version label followed by the installed app's version
 * name and makes the links in the agreement text respond to taps.
 */
package ru.tellevan.android.beam.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.tellevan.android.beam.R;

public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        View about = inflater.inflate(R.layout.beam_about_fragment, null);
        String versionName;
        try {
            // The version name is looked up for this app's own package; if the lookup fails, the
            // label is shown with an empty version after the space.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
            e.printStackTrace();
        }
        String versionText = context.getString(R.string.beam_version) + " " + versionName;
        TextView beamVersion = (TextView) about.findViewById(R.id.beam_version);
        beamVersion.setText(versionText);
        TextView agreement = (TextView) about.findViewById(R.id.agreement);
        // Without a link movement method, links in the agreement text would not react to clicks.
        agreement.setMovementMethod(LinkMovementMethod.getInstance());
        return about;
    }
}
