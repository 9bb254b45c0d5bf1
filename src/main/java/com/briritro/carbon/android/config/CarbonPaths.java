/*
 * Builds path strings for the app's data. Most paths sit under an api-10 folder inside the app's
 * internal files directory, and the thumbnail, archive and comics-list paths are built on that
 * folder. The image cache sits directly under the files directory, and the Carbon directory is on
 * external storage.
 */
package com.briritro.carbon.android.config;

import android.content.Context;
import android.os.Environment;

import com.briritro.carbon.model.ThumbnailKey;

public class CarbonPaths {

	public static String getCarbonDirectory() {
		return Environment.getExternalStorageDirectory() + "/Carbon";
	}

	public static String getApiDirectory(Context applicationContext) {
		// The literal 10 is joined as text, giving <filesDir>/api-10/; the trailing slash lets
		// callers append names directly.
		return applicationContext.getFilesDir().getAbsolutePath() + "/api-" + 10 + "/";
	}

	public static String getThumbnailFilePath(ThumbnailKey thumbnailKey, Context applicationContext) {
		// For name x and size 64 this gives <filesDir>/api-10/thumbnails/x-64.png, the file
		// ThumbnailCache reads and writes.
		return getThumbnailsDirectory(applicationContext) + thumbnailKey.name + "-" + thumbnailKey.size + ".png";
	}

	public static String getArchivePath(String archiveName, Context applicationContext) {
		return getArchivesDirectory(applicationContext) + archiveName + ".archive";
	}

	private static String getThumbnailsDirectory(Context applicationContext) {
		return getApiDirectory(applicationContext) + "thumbnails/";
	}

	public static String getArchivesDirectory(Context applicationContext) {
		return getApiDirectory(applicationContext) + "archives/";
	}

	public static String getImageCacheDirectory(Context applicationContext) {
		// Unlike the api-10 paths, this one has no trailing slash.
		return applicationContext.getFilesDir().getAbsolutePath() + "/imageCache";
	}

	public static String getComicsListPath(Context applicationContext) {
		return getApiDirectory(applicationContext) + "comics.list";
	}
}
