/*
 * Runnable posted on the loader's handler that puts a fetched thumbnail into its image view. A
 * non-null bitmap is shown and recorded in loader.thumbnailIds, which lets isAlreadyShowing skip
 * reloading that key. A null bitmap only clears the view and leaves the recorded key as it was.
 */
package com.briritro.carbon.android.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.briritro.carbon.android.cache2.AppLog;
import com.briritro.carbon.model.ThumbnailKey;

class DisplayBitmapTask implements Runnable {

	final ThumbnailLoader loader;
	
	private ImageView imageView;
	private ThumbnailKey thumbnailId;
	private Bitmap bitmap;
	
	public DisplayBitmapTask(ThumbnailLoader loader, ImageView imageView, ThumbnailKey thumbnailId, Bitmap bitmap) {
		super();
		this.loader = loader;
		this.imageView = imageView;
		this.thumbnailId = thumbnailId;
		this.bitmap = bitmap;
	}
	
	@Override
	public void run() {			
		if(bitmap != null) {
			AppLog.logUnfiltered("thumb", thumbnailId + ":" + imageView.hashCode() + " DisplayBitmapTask setting bitmap");
			imageView.setImageBitmap(bitmap);
			loader.thumbnailIds.put(imageView, thumbnailId);
		} else {
			AppLog.logUnfiltered("thumb", thumbnailId + ":" + imageView.hashCode() + " DisplayBitmapTask setting bitmap null, 'cause it's null");
			imageView.setImageBitmap(null);
		}
	}
}
