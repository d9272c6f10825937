package ru.tellevan.android.beam.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Row that holds the tab views a LeafTabsAdapter makes.
 */
public class LeafTabs extends LinearLayout {

    public LeafTabs(Context context) {
        super(context);
    }

    public LeafTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
