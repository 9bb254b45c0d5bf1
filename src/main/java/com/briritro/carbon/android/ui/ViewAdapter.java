/*
 * Keeps a LinearLayout's children in step with a list of items, reusing child views instead of
 * rebuilding them. Subclasses supply createView for a new child and bindView to fill one with an
 * item.
 */
package com.briritro.carbon.android.ui;

import android.view.View;
import android.widget.LinearLayout;

import com.briritro.carbon.android.cache2.AppLog;

import java.util.List;

public abstract class ViewAdapter<T> {
    private LinearLayout layout;

    private List<T> items;
    
	/**
	 * The owner calls refreshViews once the subclass's own fields are set: bindView and createView
	 * read them.
	 */
	public ViewAdapter(LinearLayout layout, List<T> initItems) {
		this.layout = layout;
		this.items = initItems;
	}
	
    public void setLayout(LinearLayout layout) {
		this.layout = layout;
	}
    
    public abstract void bindView(View v, T t);
    
    public abstract View createView();
    
    public int size() {
    	return items.size();
    }

	/**
	 * Children are rebound up to the shorter length, extras are removed and missing ones are
	 * created. With 3 children and 5 items, 0 to 2 are rebound and 3 and 4 created; with 5
	 * children and 2 items, 0 and 1 are rebound and 4, 3 and 2 removed.
	 */
	public void refreshViews() {
        final int numChildren = layout.getChildCount();
        final int newSize = items.size();
        final int numUsable = Math.min(newSize, numChildren);
        
        for(int i = 0; i < numUsable; i++) {
            final View v = layout.getChildAt(i);
            final T t = items.get(i);
            AppLog.logUnfiltered("list", "adapt " + i);
        	bindView(v, t);
       	}

        // Removal runs from the end so the indexes still to be removed stay valid.
        for(int i = numChildren - 1; i >= numUsable; i--) {
        	layout.removeViewAt(i);
        }
        
        for(int i = numUsable; i < newSize; i++) {
            AppLog.logUnfiltered("list", "createView " + i);
            View v = createView();
            final T t = items.get(i);
            AppLog.logUnfiltered("list", "adapt " + i);
            bindView(v, t);
            layout.addView(v);
        }
	}
}
