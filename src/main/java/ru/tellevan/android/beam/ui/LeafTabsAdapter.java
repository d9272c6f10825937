/*
 * Supplies the number of tabs and a TextView indicator for each position.
 */
package ru.tellevan.android.beam.ui;

import android.widget.TextView;

public interface LeafTabsAdapter {

    int getCount();

    TextView getTab(int position, LeafTabs root);
}
