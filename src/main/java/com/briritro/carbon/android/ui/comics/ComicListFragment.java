/*
 * Shows one of five filtered comic lists, chosen by an index, as views inside a LinearLayout, with
 * a label giving the count. The index comes from setIndex before the view exists, or from saved
 * state under the key INDEX. onCreateView inflates the layout and then calls refresh. On the first
 * pass refresh builds an adapter over the matching list from the activity's ComicManager; on later
 * passes it redraws the existing adapter.
 */
package com.briritro.carbon.android.ui.comics;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briritro.carbon.R;
import com.briritro.carbon.android.cache2.AppLog;
import com.briritro.carbon.android.cache2.ComicManager;
import com.briritro.carbon.android.cache2.LogCategory;
import com.briritro.carbon.android.ui.ComicAdapter;
import com.briritro.carbon.android.ui.activities.HomeActivity;

import java.util.List;

public class ComicListFragment extends Fragment {
	/**
	 * Holds one slot for each index from 0 to 4; a fragment recreated from saved state puts itself
	 * back into its own slot.
	 */
	public static ComicListFragment[] instances = new ComicListFragment[5];
	
	
	
	private Integer index;
	private View view;
	private LinearLayout comicsLayout;
	private TextView countText;
	private ComicAdapter adapter;
	
	private HomeActivity getHomeActivity() {
        return (HomeActivity) getActivity();
	}
	
	private void setupAdapter() {
		// Without an index there is no list to pick, so no adapter is built.
		if (index == null) {
			return;
		}
		
		ComicManager comicManager = getHomeActivity().getComicListStore();
		
		final List list;
		
		// Index 0 is all comics, 1 selected, 2 completed, 3 ongoing and 4 new; any other value
		// throws.
		switch (index) {
			case 0:
				list = comicManager.getAllComics();
				break;
				
			case 1:
				list = comicManager.getSelectedComics();
				break;
				
			case 2:
				list = comicManager.getCompletedComics();
				break;
				
			case 3:
				list = comicManager.getOngoingComics();
				break;
				
			case 4:
				list = comicManager.getNewComics();
				break;
				
			default:
				throw new IllegalArgumentException();
		};
		
		AppLog.logWarning(LogCategory.ComicList, "Setting listAdapter with list long " + list.size());
		
		HomeActivity homeActivity = getHomeActivity();
		adapter = new ComicListAdapter(this, comicsLayout, list, homeActivity);
		adapter.refreshViews();
	}
	
	public void refresh() {
		AppLog.logUnfiltered("list", "refresh " + index);
		
		// Before onCreateView has run there is no layout to fill, so refresh does nothing.
		if (view != null) {
			if (adapter == null) {
				AppLog.logUnfiltered("list", "adapter is null, so attaching adapter " + index);
				setupAdapter();
			} else {
				AppLog.logUnfiltered("list", "adapter is not null, so refreshing " + index);
				// comicsLayout is replaced on every onCreateView, so a kept adapter is pointed at
				// the current layout before it redraws.
				adapter.setLayout(comicsLayout);
				adapter.refreshViews();
			}
			
			int count = adapter.size();
			// A count of 1 gives "1 webcomic", while 0 or 3 give "0 webcomics" and "3 webcomics".
			countText.setText(count + (count == 1 ? " webcomic" : " webcomics"));
		}
	}
	
	public void setIndex(int i) {
		this.index = i;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// A result of -1 means the key was absent, which leaves any index set through setIndex
			// in place.
			int i = savedInstanceState.getInt("INDEX", -1);
			
			if (i != -1) {
				this.index = i;
				instances[index] = this;
			}
		}
		
		view = inflater.inflate(R.layout.fragment_comic_list, container, false);
		
		comicsLayout = (LinearLayout) view.findViewById(R.id.ll_comics);
		countText = (TextView) view.findViewById(R.id.text_numComics);
		
		refresh();
		
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		// Saving without an index fails at once, because a restored fragment could not choose its
		// list.
		if (index == null) {
			throw new IllegalStateException();
		}
		
		bundle.putInt("INDEX", index);
	}
}
