/*
 * Loads thumbnails into image views. loadThumbnail submits a LoadThumbnailTask to a TaskRunner;
 * the task reads the shared cache and posts results back through the shared handler. The loader
 * records which key each image view last showed, so a repeated load of the same key into the same
 * view is skipped.
 */
package com.briritro.carbon.android.ui;

import android.os.Handler;
import android.widget.ImageView;

import com.briritro.carbon.android.cache.ThumbnailCache;
import com.briritro.carbon.android.cache2.AppLog;
import com.briritro.carbon.android.cache2.LogCategory;
import com.briritro.carbon.android.cache2.TaskRunner;
import com.briritro.carbon.android.ui.activities.CarbonActivity;
import com.briritro.carbon.model.ThumbnailKey;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class ThumbnailLoader {
	/**
	 * Weak keys let image views be collected without being removed here. The map is synchronized
	 * because tasks read it while handler posts write it.
	 */
	Map<ImageView, ThumbnailKey> thumbnailIds = 
		Collections.synchronizedMap(new WeakHashMap<ImageView, ThumbnailKey>());

	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so the loader must
	 * be built on the thread that owns the views.
	 */
	Handler handler = new Handler(); 
	ThumbnailCache imageCache = new ThumbnailCache();
	
	private TaskRunner executor;

	public ThumbnailLoader() {
		imageCache = new ThumbnailCache();
		executor = new TaskRunner(5);
	}

	final boolean isAlreadyShowing(ImageView imageView, ThumbnailKey newThumbnailId) {
		ThumbnailKey currentThumbnailId = thumbnailIds.get(imageView);

		if(currentThumbnailId == null) {
			AppLog.logWarning(LogCategory.ThumbnailCache, "imageViewId[" + imageView.hashCode() + "] currentThumbnailId is null");
			return false;
		} else {
			boolean result = currentThumbnailId.equals(newThumbnailId);
			AppLog.logWarning(LogCategory.ThumbnailCache, "result: " + result + " imageViewId[" + imageView.hashCode() + "] current[" + currentThumbnailId + "] other[" + newThumbnailId + "]");
			return result;
		}
	}

	public void loadThumbnail(ImageView imageView, ThumbnailKey thumbnailId, CarbonActivity activity) {
		executor.submit(new LoadThumbnailTask(this, imageView, thumbnailId, activity, thumbnailIds));
	}			
}
