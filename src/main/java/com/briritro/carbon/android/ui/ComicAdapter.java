/*
 * Fills the rows of the comic list, one reused view per ItemKey. bindView wires a click listener
 * that opens or explains the comic, gets the ComicManager and hands off to bindComicView.
 * bindComicView sets the favorite star, a priority color, the name with an optional NEW! tag, the
 * strip count and its change, and the author line. It starts a thumbnail load only when the row
 * now shows a different comic. createView inflates an empty row for ViewAdapter to add.
 */
package com.briritro.carbon.android.ui;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briritro.carbon.R;
import com.briritro.carbon.android.cache2.AppLog;
import com.briritro.carbon.android.cache2.AppPrefs;
import com.briritro.carbon.android.cache2.ComicManager;
import com.briritro.carbon.android.cache2.ItemKey;
import com.briritro.carbon.android.cache2.LogCategory;
import com.briritro.carbon.android.config.CarbonSettings;
import com.briritro.carbon.android.ui.activities.CarbonActivity;
import com.briritro.carbon.android.ui.activities.HomeActivity;
import com.briritro.carbon.model.ItemEntry;
import com.briritro.carbon.model.ThumbnailKey;

import java.util.List;

public abstract class ComicAdapter extends ViewAdapter<ItemKey> {
	public ComicAdapter(LinearLayout layout, List<ItemKey> comics) {
		super(layout, comics);
	}

	/**
	 * Maps priorities 1 to 6 to fixed color resources and any other value to white.
	 * ComicClickListener treats 1 as denied, 4 as pending and 6 as a website problem, so those
	 * show red, yellow and brown.
	 */
	public static int getColorForPriority(int priority, Context context) {
		int colorResId;
		
		switch(priority) {
		case 1: colorResId = R.color.red; break;
		case 2: colorResId = R.color.purple; break;
		case 3: colorResId = R.color.green; break;
		case 4: colorResId = R.color.yellow; break;
		case 5: colorResId = R.color.light_blue; break;
		case 6: colorResId = R.color.brown; break;
		default: colorResId = R.color.white; break;
		}
		
		return context.getResources().getColor(colorResId);
	}
	
	public abstract HomeActivity getHomeActivity();

	@Override
	public void bindView(View view, ItemKey comicDef) {
		HomeActivity homeActivity = getHomeActivity();
		ItemEntry item = comicDef.item;
		
		view.setOnClickListener(new ComicClickListener(this, item, homeActivity));
		ComicManager comicManager = homeActivity.getComicListStore();
		bindComicView(view, comicDef, homeActivity, comicManager);
	}
	
	public void bindComicView(View view, ItemKey comicDef, CarbonActivity activity, ComicManager comicMgr) {
		// The tag holds the ItemKey this view showed before. It is read and replaced first so the
		// thumbnail check below can compare the old and new values.
		ItemKey oldComicDef = (ItemKey)view.getTag();
		view.setTag(comicDef);
		HomeActivity homeActivity = getHomeActivity();
		
		TextView comicName = (TextView)view.findViewById(R.id.text_comicName);
		TextView comicAuthors = (TextView)view.findViewById(R.id.text_comicAuthors);
		TextView numStrips = (TextView)view.findViewById(R.id.text_numStrips);
		
		View permissionIndicator = view.findViewById(R.id.permission_indicator);
		
		final ImageButton favoriteButton = (ImageButton)view.findViewById(R.id.button_favorite);
		// Both branches set the image because the view may have shown another comic's star.
		if(comicDef.flagged)
			favoriteButton.setImageResource(android.R.drawable.btn_star_big_on);
		else
			favoriteButton.setImageResource(android.R.drawable.btn_star_big_off);
		
		// A new listener on each bind replaces the old one, so a click acts on the comic now
		// shown.
		FavoriteClickListener favoriteClickListener = new FavoriteClickListener(this, comicDef, favoriteButton, comicMgr);
		favoriteButton.setOnClickListener(favoriteClickListener);
		
		AppLog.logUnfiltered("list", "Adapting because oldComicDef[" + oldComicDef + "] comicDef[" + comicDef + "]");
		StringBuilder nameLabel = new StringBuilder();
		StringBuilder numStripsLabel = new StringBuilder();
		
		permissionIndicator.setBackgroundColor(getColorForPriority(comicDef.item.priority, activity));

		nameLabel.append("<big>");
		nameLabel.append(TextUtils.htmlEncode(comicDef.item.name));
		nameLabel.append("</big>");
		
		if(comicDef.item.isFresh(CarbonSettings.config.freshWindow)) {
			nameLabel.append(" <b><font color=\"#6699cc\">NEW!</font></b>");
		}
		
		comicName.setText(Html.fromHtml(nameLabel.toString()));
		
		// Only a strip count of 1 takes the singular form.
		numStripsLabel.append(comicDef.item.stripCount + (comicDef.item.stripCount == 1 ? " strip " : " strips"));
		
		// The change is measured against the count stored in AppPrefs for this id. Stored 10 and
		// current 12 give (+2); stored 12 and current 10 give (-2), using the number's own sign;
		// no change adds nothing.
		int previousNumberOfStrips = AppPrefs.getStripCount(activity, comicDef.item.id);
		int newStrips = comicDef.item.stripCount - previousNumberOfStrips;
		
		if(newStrips != 0) {
			numStripsLabel.append(" <b><font color=\"#6699cc\">(");
			
			if(newStrips > 0) {
				numStripsLabel.append("+");
			}
			
			numStripsLabel.append(newStrips);
			numStripsLabel.append(")</font></b>");
		}
		
		numStrips.setText(Html.fromHtml(numStripsLabel.toString()));
		
		// A null author hides the line; the other branch makes it visible again for a reused view.
		if(comicDef.item.author == null) {
			comicAuthors.setVisibility(View.GONE);
		} else {
			comicAuthors.setText("by " + comicDef.item.author);
			comicAuthors.setVisibility(View.VISIBLE);
		}
		
	    // The thumbnail is loaded only on a first bind or when ItemKey.equals finds a different
	    // comic, so rebinding the same comic keeps its image.
	    if(oldComicDef == null || !comicDef.equals(oldComicDef)) {
	    	ImageView image = (ImageView)view.findViewById(R.id.image_thumbnail);
	    	ThumbnailKey thumbnailId = new ThumbnailKey(comicDef.item.id, comicDef.item.type);
    		ThumbnailLoader thumbnailLoader = getHomeActivity().getThumbnailLoader();
    		thumbnailLoader.loadThumbnail(image, thumbnailId, homeActivity);
	    }
	}

	@Override
	public View createView() {
		HomeActivity homeActivity = getHomeActivity();
		
		try {
			LayoutInflater inflater = (LayoutInflater)homeActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        // Inflated with no parent and not attached, since ViewAdapter adds the view itself.
	        // Any failure is logged and rethrown as an IllegalStateException without the cause.
	        return inflater.inflate(R.layout.item_comic, null, false);
		} catch(Exception e) {
			AppLog.logDebug(LogCategory.ComicList, "Exception while creating view");
			throw new IllegalStateException();
		}
	}
}
