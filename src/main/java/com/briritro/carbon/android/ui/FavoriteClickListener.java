/*
 * Click handler for a row's star. It switches the star image and asks ComicManager to toggle the
 * favorite selection for the item's id.
 */
package com.briritro.carbon.android.ui;

import android.view.View;
import android.widget.ImageButton;

import com.briritro.carbon.android.cache2.ComicManager;
import com.briritro.carbon.android.cache2.ItemKey;

class FavoriteClickListener implements View.OnClickListener {
	final ComicAdapter adapter;
	private final ItemKey comic;
	private final ImageButton favoriteButton;
	private final ComicManager favorites;
	
	FavoriteClickListener(ComicAdapter adapter, ItemKey comic, ImageButton favoriteButton, ComicManager comicManager) {
		this.adapter = adapter; 
		this.comic = comic;
		this.favoriteButton = favoriteButton;
		this.favorites = comicManager;
	}

	@Override
	public void onClick(View v) {
		// The flag is read before toggleSelection runs, so the image shows the state it toggles to.
		if(!comic.flagged) {
			favoriteButton.setImageResource(android.R.drawable.btn_star_big_on);
		} else {
			favoriteButton.setImageResource(android.R.drawable.btn_star_big_off);
		}

		// The toggle is keyed by the item id, not by the ItemKey held here.
		favorites.toggleSelection(comic.item.id);
	}	
}
