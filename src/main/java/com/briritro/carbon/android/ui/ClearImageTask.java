/*
 * Runnable that blanks a thumbnail task's image view by setting a null bitmap.
 */
package com.briritro.carbon.android.ui;

class ClearImageTask implements Runnable {
	final LoadThumbnailTask task;

	ClearImageTask(LoadThumbnailTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		task.imageView.setImageBitmap(null);
	}
}
