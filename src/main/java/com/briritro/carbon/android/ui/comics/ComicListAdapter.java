/*
 * Renders a list of comics into a given LinearLayout through ComicAdapter, and keeps both the
 * fragment that built it and the home activity it was given.
 */
package com.briritro.carbon.android.ui.comics;

import android.widget.LinearLayout;

import com.briritro.carbon.android.ui.ComicAdapter;
import com.briritro.carbon.android.ui.activities.HomeActivity;

import java.util.List;

class ComicListAdapter extends ComicAdapter {
		final ComicListFragment fragment;
		
        ComicListAdapter(ComicListFragment f, LinearLayout l, List c, HomeActivity a) {
            super(l, c);
            
    		this.fragment = f;
    		this.activity = a;
        }
        
        private final HomeActivity activity;

		/**
		 * Returns the activity passed at construction, fixed for the adapter's life.
		 */
		@Override public HomeActivity getHomeActivity() {
			return activity;
		}
    };
