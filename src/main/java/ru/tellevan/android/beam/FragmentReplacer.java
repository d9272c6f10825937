/*
 * Shows one fragment at a time from an id-keyed map inside a container view, posting each switch
 * to a handler so it runs on that handler's thread. A known id replaces the container's content
 * through a back-stacked transaction and makes the view visible. An unknown id removes the current
 * fragment and hides the view. currentFragment and currentFragmentId track what is shown, and the
 * visible hint moves from the old fragment to the new one.
 */
package ru.tellevan.android.beam;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class FragmentReplacer {
	
	public static final int DEFAULT_FRAGMENT_ID = -1;

	private Map<Integer, Fragment> fragments;
	private Fragment currentFragment;
	private FragmentManager fragmentManager;
	private int currentFragmentId = DEFAULT_FRAGMENT_ID;
	// will be hidden if no valid fragments are provided
	// will be shown if valid fragments are provided
	private View view;
	private Handler handler;
	private int viewId;
	
	public FragmentReplacer(int viewId,
							View view, 
							FragmentManager fragmentManager, 
							Map<Integer, Fragment> fragments,
							Handler handler)
	{
		this.viewId = viewId;
		this.view = view;
		this.fragmentManager = fragmentManager;
		this.fragments = fragments;
		this.handler = handler;
		view.setVisibility(View.GONE);
	}
	
	public void setFragmentVisible(final int id)
	{
		handler.post(new Runnable() {			
			@Override
			public void run() {
				Set<Integer> keys = fragments.keySet();
				if (keys.contains(id))
				{
					// don't show already visible fragment
					if (id != currentFragmentId)
					{
						if (currentFragment != null)
							currentFragment.setUserVisibleHint(false);
						currentFragment = fragments.get(id);
						// A key mapped to null leaves currentFragmentId unchanged but still makes
						// the view visible.
						if (currentFragment != null)
						{
							currentFragmentId = id;
							setFragmentVisible(currentFragment, viewId, fragmentManager);
						}
						if (view.getVisibility() != View.VISIBLE)
							view.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					// Any id not in the map, DEFAULT_FRAGMENT_ID included, takes this branch.
					removeCurrentFragment();
					view.setVisibility(View.GONE);
				}

			}
		});
		
	}
	
	private void setFragmentVisible(Fragment fragment, int view, FragmentManager fragmentManager)
	{
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(view, fragment);
		
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
		// Running pending transactions here makes the replace take effect before the hint is set.
		fragmentManager.executePendingTransactions();
		fragment.setUserVisibleHint(true);
	}
	
	private void removeCurrentFragment()
	{
		// currentFragment keeps its reference, so getCurrentFragment still returns the removed
		// fragment until another id is shown.
		currentFragmentId = DEFAULT_FRAGMENT_ID;
		if (currentFragment != null)
		{
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.remove(currentFragment);
			fragmentTransaction.commit();
			currentFragment.setUserVisibleHint(false);
		}
	}
	
	public Fragment getCurrentFragment()
	{
		return currentFragment;
	}

	public int getCurrentFragmentId() {
		return currentFragmentId;
	}

	public boolean currentFragmentIdIsDefault() {
		return currentFragmentId == DEFAULT_FRAGMENT_ID;
	}

	public void modifyFragments(Operation<Void, Fragment> operation)
	{
		// Applies the operation to every fragment in the map and discards its results.
		Collection<Fragment> t = fragments.values();
		for (Fragment f : t)
			operation.calculate(f);
	}

	protected Map<Integer, Fragment> getFragmentMap()
	{
		return fragments;
	}
	
}
