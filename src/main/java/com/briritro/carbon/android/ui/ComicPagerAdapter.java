/*
 * Supplies six home pages. Page 0 is a new request-form fragment each time. Pages 1 to 5 are comic
 * list fragments kept in the static ComicListFragment.instances array, at slot page minus one.
 * getItem creates each list fragment once and tells it its slot, and the refresh methods reach
 * only fragments that exist.
 */
package com.briritro.carbon.android.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.briritro.carbon.android.cache2.AppLog;
import com.briritro.carbon.android.ui.activities.HomeActivity;
import com.briritro.carbon.android.ui.comics.ComicListFragment;
import com.briritro.carbon.android.ui.comics.RequestComicFragment;

public class ComicPagerAdapter extends FragmentPagerAdapter {
	private HomeActivity activity;
	
	public ComicPagerAdapter(HomeActivity activity, FragmentManager fragmentManager) {
		super(fragmentManager);
		this.activity = activity;
		// A new home screen starts with empty slots: a fragment left from an earlier one would
		// show that one's lists.
		ComicListFragment.instances = new ComicListFragment[5];
	}

	public void refreshAll() {
		for(int a = 1; a <= 5; a++) {
			refreshPage(a);
		}
	}
	
	/**
	 * Takes a page index from 1 to 5, not a slot; 0 would read slot -1 and throw.
	 */
	public void refreshPage(int pageIndex) {
		int slot = pageIndex - 1;
		
		if(ComicListFragment.instances[slot] != null) {
			ComicListFragment.instances[slot].refresh();
		}
	}
	
	@Override
	public int getCount() {
		return 6;
	}

	@Override
	public Fragment getItem(int pageIndex) {
		AppLog.logUnfiltered("list", "getItem " + pageIndex);
		
		Fragment pageFragment;
		
		if(pageIndex == 0) {
			pageFragment = new RequestComicFragment();
		} else {
			int slot = pageIndex - 1;
			
			// A fragment is made once per slot and reused by later calls, so refreshPage reaches
			// the same instance.
			if(ComicListFragment.instances[slot] == null) {
				ComicListFragment.instances[slot] = new ComicListFragment();
				ComicListFragment.instances[slot].setIndex(slot);
			}
			
			pageFragment = ComicListFragment.instances[slot];
		}
				
		return pageFragment;
	}
	
	@Override
	public CharSequence getPageTitle(int pageIndex) {
		String title;
		
		// Titles follow page order; an index outside 0 to 5 gets an empty title.
		switch(pageIndex) {
		case 0:
			title = "REQUEST";
			break;
			
		case 1:
			title = "ALL";
			break;
			
		case 2:
			title = "FAVORITE";
			break;
			
		case 3:
			title = "OPEN";
			break;

		case 4:
			title = "PENDING";
			break;

		case 5:
			title = "DENIED";
			break;
			
		default:
			title = "";
			break;
		}
		
		return title;
	}
}
