/*
 * Keeps byte arrays as files under a cache directory, each keyed by its path relative to that
 * directory, within a capacity read from a supplier on every store. A StoreList records keys
 * oldest first. store asks makeRoomFor to delete files from the front of that list until the new
 * data fits, then writes the file. currentSize is measured from disk once at construction and
 * afterwards adjusted by store and by eviction. The public methods synchronize on the instance,
 * and the list order is written as JSON beside the data only when saveStoreList is called.
 */
package com.briritro.carbon.android.cache2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import java.util.function.Supplier;
import com.briritro.common.format.ExceptionFormatter;
import com.briritro.common.format.SizeFormatter;
import com.briritro.io.FileIO;

public class FileSystemCache
{
	private String cacheDir;
	private Supplier<Long> capacityProvider;
	private long currentSize;
	private StoreList storeList;
	private final String storeListFileName = "_storeList";
	
	/**
	 * loadStoreList runs before measureCurrentSize, and the measured size covers every file under
	 * the directory, including the store list file itself.
	 */
	public FileSystemCache(String cacheDir, Supplier<Long> capacityProvider)
	{
		this.cacheDir = cacheDir;
		this.capacityProvider = capacityProvider;
		
		loadStoreList();
		measureCurrentSize();
	}

	public synchronized void saveStoreList()
	{
		String path = storeListPath();

		// Only the order list keeps its contents in the written JSON; the key set is emptied first
		// and stays empty in memory afterwards.
		storeList.clearKeys();
		try {
			JsonUtils.writeJsonFile(storeList, path);
		} catch (Exception e) {
			AppLog.logDebug(LogCategory.FileSystemCache, "Exception while saving storeList: " + ExceptionFormatter.format(e));
		}
	}

	private static long directorySize(File dir)
	{
		long result = 0;
		
		if (!dir.exists())
			return 0;

		for (File file : dir.listFiles())
		{
			if (file.isDirectory())
				result += directorySize(file);
			else if (file.isFile())
				result += file.length();
		}
		
		return result;
	}

	// Deletes the oldest stored files until the requested size fits
	private boolean makeRoomFor(long requiredSize)
	{
		AppLog.logWarning(LogCategory.FileSystemCache, "Prepare to store " + SizeFormatter.format(requiredSize));

		long capacity = capacityProvider.get();
		
		if (requiredSize > capacity)
			return false;
		
		long freeSpace = capacity - currentSize;
		AppLog.logWarning(LogCategory.FileSystemCache, "Free space: " + SizeFormatter.format(freeSpace));

		if (freeSpace >= requiredSize)
			return true;

		// Example: capacity 100, currentSize 90, requiredSize 30 leaves 10 free, so the oldest
		// files of 15 and 10 bytes are deleted, leaving 35 free and ending the loop.
		while (true)
		{
			if (storeList.isEmpty())
			{
				AppLog.logWarning(LogCategory.FileSystemCache, "Store list is now empty");
				return false;
			}

			AppLog.logWarning(LogCategory.FileSystemCache, "Store list: " + JsonUtils.toJson(storeList));
			
			String key = storeList.removeOldest();
			String path = resolvePath(key);
			
			File file = new File(path);
			// A key whose file is gone is dropped from the list without changing currentSize.
			if (file.exists() && file.isFile())
			{
				long fsize = file.length();
				AppLog.logWarning(LogCategory.FileSystemCache, "Deleting " + file.getAbsolutePath());
				file.delete();
				currentSize -= fsize;
			}

			freeSpace = capacity - currentSize;
			if (freeSpace >= requiredSize)
				break;
		}

		return true;
	}
	
	private String storeListPath()
	{
		return cacheDir + "/" + storeListFileName;
	}

	private void addExistingFiles(File dir)
	{
		if (!dir.exists())
			return;

		for (File file : dir.listFiles())
		{
			if (file.isDirectory())
			{
				addExistingFiles(file);
			}
			else if (file.isFile())
			{
				String path = file.getAbsolutePath();
				if (!path.equals(storeListPath()))
				{
					String key = relativePath(path);
					// Each file found goes to the front of the order, so files already on disk are
					// evicted before keys that store appends later.
					storeList.addFirst(key);
				}
			}
		}
	}

	private void loadStoreList()
	{
		String path = storeListPath();

		if (FileIO.exists(path))
		{
			try {
				// A missing file is ignored here, leaving storeList null so that an empty list is
				// created below.
				storeList = JsonUtils.fromFile(path, StoreList.class);
			} catch (FileNotFoundException e) {
			}
		}

		if (storeList == null)
			storeList = new StoreList();

		File dir = new File(cacheDir);
		addExistingFiles(dir);
	}

	private String resolvePath(String key)
	{
		return cacheDir + "/" + key;
	}

	private void measureCurrentSize()
	{
		currentSize = directorySize(new File(cacheDir));
		AppLog.logWarning(LogCategory.FileSystemCache, "Current size: " + SizeFormatter.format(currentSize));
	}
	
	private String relativePath(String f)
	{
		String prefix = cacheDir + "/";
		
		// Keys rely on getAbsolutePath starting with exactly cacheDir plus a slash; for example,
		// cacheDir /data/c and file /data/c/a/b.jpg give the key a/b.jpg.
		if (!f.startsWith(prefix))
			throw new IllegalStateException("[" + f + "] does not start with [" + prefix + "]");
		
		return f.substring(prefix.length());
	}

	public synchronized void store(String key, byte[] data) throws IOException
	{
		AppLog.logWarning(LogCategory.FileSystemCache, "Request to store " + key + " (" + SizeFormatter.format(data.length) + ")");

		// When there is no room, the data is dropped silently and no exception is raised.
		if (!makeRoomFor(data.length))
			return;
		
		// The list and size are updated before writing; if the write throws, the key and its bytes
		// stay recorded. A file already stored under the key is replaced, so its bytes are taken off.
		storeList.add(key);
		currentSize += data.length - getSize(key);
		
		String path = resolvePath(key);
		
		// Keys may contain slashes, so parent directories are created first.
		FileIO.mkdirs(FileIO.parentOf(path));
		
		FileOutputStream os = null;
		
		try
		{
			os = new FileOutputStream(path);
			
			AppLog.logWarning(LogCategory.FileSystemCache, "Storing " + key + " (" + SizeFormatter.format(data.length) + ")");
			
			os.write(data);
		}
		finally
		{
			if (os != null)
				os.close();
		}
	}
	
	public synchronized boolean contains(String key)
	{
		String path = resolvePath(key);
		// Checks only the file on disk, not the store list.
		return FileIO.exists(path);
	}
	
	public synchronized long getSize(String key)
	{
		String path = resolvePath(key);
		File file = new File(path);
		return file.length();
	}
	
	public synchronized byte[] load(String key) throws IOException
	{
		String path = resolvePath(key);
		FileInputStream is = null;
		
		// Reads the whole file into memory in 2048-byte chunks; a missing file makes the
		// FileInputStream constructor throw FileNotFoundException.
		try
		{
			is = new FileInputStream(path);
			ByteArrayOutputStream os = new ByteArrayOutputStream();

			byte[] buffer = new byte[2048];
			
			while (true)
			{
				int bytes = is.read(buffer);
				if (bytes == -1)
					break;
				
				os.write(buffer, 0, bytes);
			}
			
			return os.toByteArray();
		}
		finally
		{
			if (is != null)
				is.close();
		}
	}
}
