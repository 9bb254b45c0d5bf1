/*
 * Handles a tap on a comic row. An available comic opens ComicActivity; otherwise the comic's
 * priority picks which explanation appears.
 */
package com.briritro.carbon.android.ui;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.briritro.android.util.Dialogs;
import com.briritro.carbon.android.cache2.StripAvailability;
import com.briritro.carbon.android.permission.PermissionDialogs;
import com.briritro.carbon.android.ui.activities.ComicActivity;
import com.briritro.carbon.android.ui.activities.HomeActivity;
import com.briritro.carbon.model.ItemEntry;

class ComicClickListener implements View.OnClickListener {
	final ComicAdapter adapter;

	private final ItemEntry comic;
	private final HomeActivity activity;
	
	ComicClickListener(ComicAdapter adapter, ItemEntry comic, HomeActivity activity) {
		this.adapter = adapter;
		this.comic = comic;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Availability is checked first, so an available comic opens whatever its priority. The
		// intent carries the id, the name and series index 0.
		if(StripAvailability.isAvailable(comic)) {
			Intent intent = new Intent(activity, ComicActivity.class);
			intent.putExtra("COMIC_ID", comic.id);
			intent.putExtra("COMIC_NAME", comic.name);
			intent.putExtra("SERIES_INDEX", 0);
			activity.startActivity(intent);
		} else if(comic.priority == 4) {
			PermissionDialogs.showPendingDialog(comic, activity);
		} else if(comic.priority == 1) {
			PermissionDialogs.showDeniedDialog(comic, activity);
		} else if(comic.priority == 6) {
			PermissionDialogs.reportWebsiteProblem(comic, activity);
		} else {
			String comicName = TextUtils.htmlEncode(comic.name);
			Dialogs.showMessage("Content removed", Html.fromHtml("We are sorry, but <b>" + comicName + "</b> content has been momentarily removed from Carbon."), activity);
		}
	}								
}
