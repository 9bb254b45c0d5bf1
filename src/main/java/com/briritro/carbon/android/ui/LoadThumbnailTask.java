/*
 * Task submitted by ThumbnailLoader to fill one image view with one thumbnail. doWork first asks
 * the loader whether the view already shows that key, and if so does nothing. Otherwise it clears
 * the view through activity.runIfAlive, fetches the bitmap from the loader's cache, and posts a
 * DisplayBitmapTask on the loader's handler to show it.
 */
package com.briritro.carbon.android.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.briritro.carbon.android.cache2.AppLog;
import com.briritro.carbon.android.cache2.CompletionRunnable;
import com.briritro.carbon.android.ui.activities.CarbonActivity;
import com.briritro.carbon.model.ThumbnailKey;

import java.util.Map;

class LoadThumbnailTask extends CompletionRunnable {
	final ThumbnailLoader loader;
	/**
	 * Package-visible because ClearImageTask reads it.
	 */
	ImageView imageView;

    private ThumbnailKey thumbnailId;
    private CarbonActivity activity;
    private Map<ImageView, ThumbnailKey> thumbnailIds;

	public LoadThumbnailTask(ThumbnailLoader loader, ImageView imageView, ThumbnailKey thumbnailId, CarbonActivity activity, Map thumbnailIds) {
		super();
		this.loader = loader;
		this.imageView = imageView;
		this.thumbnailId = thumbnailId;
		this.activity = activity;
		this.thumbnailIds = thumbnailIds;
	}

	@Override
	public void doWork() {
		try {
	    	if(loader.isAlreadyShowing(imageView, thumbnailId)) {
    			AppLog.logUnfiltered("thumb", thumbnailId + ":" + imageView.hashCode() + " LoadThumbnailTask imageView already contains that thumbnail");
	    	} else {
		        // Clear the old image before the new one is loaded
		        Runnable runnable = new ClearImageTask(this);
		        activity.runIfAlive(runnable);

		        Bitmap bmp = loader.imageCache.getThumbnail(thumbnailId, activity);
		        Runnable bd = new DisplayBitmapTask(loader, imageView, thumbnailId, bmp);
		        loader.handler.post(bd);
	    	}
	    }
	    catch(Throwable t) {
			// Any throwable from the cache or the posts is logged and dropped, so the view may
			// stay cleared.
			AppLog.logUnfiltered("thumb", thumbnailId + ":" + imageView.hashCode() + " LoadThumbnailTask exception: " + t.getMessage());
	    }
	}
}
