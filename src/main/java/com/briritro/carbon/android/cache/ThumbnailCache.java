/*
 * Produces thumbnail bitmaps through a three-level lookup: an in-memory map of encoded bytes, then
 * a file under the app's thumbnail directory, then a download from the server URL for the key.
 * Bytes read from the file or from the network go into the map. Downloaded bytes are also written
 * to that file path, so later lookups stop at an earlier level. Only encoded bytes are kept, so
 * each call decodes a fresh Bitmap with BitmapFactory. All methods synchronize on the instance, so
 * lookups, including network downloads, run one at a time.
 */
package com.briritro.carbon.android.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.briritro.io.FileIO;
import com.briritro.carbon.android.cache2.AppLog;
import com.briritro.carbon.android.cache2.BuildConfig;
import com.briritro.carbon.android.cache2.LogCategory;
import com.briritro.carbon.android.config.CarbonPaths;
import com.briritro.carbon.model.ServerUrls;
import com.briritro.carbon.model.ThumbnailKey;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ThumbnailCache {

    /**
     * No method removes entries, so the map holds every thumbnail loaded during the object's
     * lifetime.
     */
    private Map<ThumbnailKey, byte[]> thumbnailBytes;

    public ThumbnailCache() {
        thumbnailBytes = new HashMap<ThumbnailKey, byte[]>();
    }

    /**
     * Lookup order is memory map, then local file, then download. With memoryOnly set, only the
     * memory map is consulted, and the result is null when the key is not there.
     */
    private synchronized Bitmap loadThumbnail(ThumbnailKey key, Context context, boolean memoryOnly) {
        AppLog.logUnfiltered("thumb", "getting bitmap" + key);
        byte[] bytes = null;
        // The path is computed even on a memory hit; the same path is the file that is read and
        // the file written after a download.
        String fileName = CarbonPaths.getThumbnailFilePath(key, context);

        // Calling the synchronized isCached here re-enters the monitor this method already holds.
        if (isCached(key)) {
            AppLog.logWarning(LogCategory.ThumbnailCache, "Thumbnail found in cache.");
            AppLog.logUnfiltered("thumb", key + " found in cache");
            bytes = thumbnailBytes.get(key);
        } else if (!memoryOnly && FileIO.exists(fileName)) {
            FileInputStream fileInputStream = null;
            
            // An exception while reading leaves bytes null and is not logged, so the call returns
            // null and no download is attempted for that key.
            try {
                AppLog.logWarning(LogCategory.ThumbnailCache, "Reading from local file [" + fileName + "]...");
                fileInputStream = new FileInputStream(fileName);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                // Copies the file in 2048-byte chunks until read returns -1 at end of stream.
                byte[] buffer = new byte[1024 * 2];
                int bytesRead = 0;

                while ((bytesRead = fileInputStream.read(buffer, 0, buffer.length)) != -1) {
                    bos.write(buffer, 0, bytesRead);
                }

                bos.flush();
                AppLog.logWarning(LogCategory.ThumbnailCache, "Finished reading from local file [" + fileName + "]");
                AppLog.logUnfiltered("thumb", key + " found in local file");
                bytes = bos.toByteArray();
                AppLog.logWarning(LogCategory.ThumbnailCache, "Storing into map...");
                // With the file's bytes in the map, the next call for this key skips the disk.
                thumbnailBytes.put(key, bytes);

            } catch (Exception e) {
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (Exception e) {
                        AppLog.logDebug(LogCategory.ThumbnailCache, "Exception while closing FileInputStream");
                    }
                }
            }

        } else if (!memoryOnly) {
            AppLog.logWarning(LogCategory.ThumbnailCache, "Thumbnail not found in cache.");
            InputStream urlInputStream = null;
            FileOutputStream out = null;
            // The URL depends on the build type as well as on the key.
            String urlStr = ServerUrls.thumbnailUrl(BuildConfig.buildType, key);

            try {
                urlInputStream = new URL(urlStr).openStream();

                AppLog.logWarning(LogCategory.ThumbnailCache, "Reading from [" + urlInputStream + "]...");
                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                byte[] buffer = new byte[1024 * 2];
                int bytesRead = 0;

                while ((bytesRead = urlInputStream.read(buffer, 0, buffer.length)) != -1) {
                    bos.write(buffer, 0, bytesRead);
                }

                bos.flush();
                
                AppLog.logWarning(LogCategory.ThumbnailCache, "Finished reading from [" + urlInputStream + "]");
                AppLog.logUnfiltered("thumb", key + " downloaded");

                bytes = bos.toByteArray();

                AppLog.logWarning(LogCategory.ThumbnailCache, "Storing into map...");
                // The map is filled before the file write, so if creating or writing the file
                // throws, the downloaded bytes are still decoded and returned.
                thumbnailBytes.put(key, bytes);

                FileIO.mkdirs(FileIO.parentOf(fileName));
                out = new FileOutputStream(fileName);
                AppLog.logWarning(LogCategory.ThumbnailCache, "Storing into [" + fileName + "]");
                out.write(bytes);
            } catch (Exception e) {
                AppLog.logDebug(LogCategory.ThumbnailCache, "Exception while retrieving thumbnail from [" + urlStr + "]: " + e.getMessage());
            } finally {
                // Each stream is closed in its own try, so a failure closing one still lets the
                // other close.
                if (urlInputStream != null) {
                    try {
                        urlInputStream.close();
                    } catch (Exception e) {
                        AppLog.logDebug(LogCategory.ThumbnailCache, "Exception while closing urlInputStream");
                    }
                }

                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        AppLog.logDebug(LogCategory.ThumbnailCache, "Exception while closing FileOutputStream");
                    }
                }
            }
        }

        // BitmapFactory returns null for bytes it cannot decode, and a memory-only miss also ends
        // here with null.
        return bytes != null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
    }

    /**
     * Passes memoryOnly false, so a miss may read the disk or wait on a download while holding
     * this object's lock.
     */
    public synchronized Bitmap getThumbnail(ThumbnailKey key, Context context) {
        return loadThumbnail(key, context, false);
    }

    /**
     * Reports only the memory map, whether the bytes there came from disk or the network; it does
     * not check for the file.
     */
    public synchronized boolean isCached(ThumbnailKey key) {
        return thumbnailBytes.containsKey(key);
    }
}
