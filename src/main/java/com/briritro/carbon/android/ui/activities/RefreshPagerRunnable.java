/*
 * Reloads every page of the home pager. HomeActivity.refreshPager posts it through runIfAlive on
 * each selection change, so pagerAdapter must already have been set by initPager in onCreate.
 */
package com.briritro.carbon.android.ui.activities;

class RefreshPagerRunnable
implements Runnable
{
	// fields -------------------------------------------------------------------------------------

	final HomeActivity homeActivity;

	// constructors -------------------------------------------------------------------------------

	RefreshPagerRunnable(HomeActivity homeActivity)
	{
		this.homeActivity = homeActivity;
	}

	// overrides ----------------------------------------------------------------------------------

	@Override
	public void run() {
		homeActivity.pagerAdapter.refreshAll();
	}
}
