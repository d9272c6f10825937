/*
 * Serves a fixed array of LeafTabFragment pages to a ViewPager and builds a clickable tab
 * indicator for each one. The pager and the tab strip both read the same array by position.
 */
package ru.tellevan.android.beam.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import ru.tellevan.android.beam.R;

public class LeafTabsPagerAdapter extends FragmentPagerAdapter implements LeafTabsAdapter {

    private LeafTabFragment[] mLeafTabFragments;
    private ViewPager mViewPager;
    private final Context mContext;

    public LeafTabsPagerAdapter(Context context, FragmentManager fm,
            LeafTabFragment[] leafFragments, ViewPager vp) {
        super(fm);
        mContext = context;
        mLeafTabFragments = leafFragments;
        mViewPager = vp;
    }

    public Fragment getItem(int position) {
        return mLeafTabFragments[position];
    }

    public int getCount() {
        return mLeafTabFragments.length;
    }

    public TextView getTab(final int position, LeafTabs root) {
        // Passing root with false borrows the parent's layout parameters without attaching the
        // view, so the caller must add it.
        TextView view = (TextView) LayoutInflater.from(mContext).inflate(
                R.layout.leaf_tab_indicator, root, false);
        view.setText(mLeafTabFragments[position].getTitle());
        view.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The click moves the pager to the same position whose title this indicator shows,
                // captured as a final variable.
                mViewPager.setCurrentItem(position);
            }
        });
        return view;
    }

}
