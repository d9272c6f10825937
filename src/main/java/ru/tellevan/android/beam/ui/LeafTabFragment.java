/*
 * Base fragment for a tab page that carries a title for its tab indicator.
 */
package ru.tellevan.android.beam.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class LeafTabFragment extends Fragment {

    private static final String TITLE = "title";

    private String mTitle;

    public LeafTabFragment() {
        super();
    }

    public LeafTabFragment(String title) {
        super();
        setTitle(title);
        // Stores the title both in the field read by getTitle and in the arguments bundle under
        // the key "title".
        initArgs(title, this);
    }

    protected static void initArgs(String title, LeafTabFragment f) {
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        f.setArguments(args);
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public boolean onBackPressed() {
        return false;
    }
}
