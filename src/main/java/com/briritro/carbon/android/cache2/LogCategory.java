/*
 * Gives each subsystem the tag text its log lines carry and an on/off switch set at construction.
 * Turning a category's output on or off means changing the second constructor argument here.
 * getTag hands out the text, and code in the same package reads the enabled field directly.
 */
package com.briritro.carbon.android.cache2;

/**
 * Each constant pairs the text passed to the logger with whether that tag logs. AppLog drops
 * messages for disabled tags.
 */
public enum LogCategory {

	/**
	 * Only Downloader, Decoder, MyLruCache, ThumbnailCache, PrefManager and FileSystemCache are
	 * built with true; every other tag starts disabled.
	 */
	Initialization("initialization", false),
	
	Downloader("downloader", true),
	Decoder("decoder", true),
	
	BookView("bookView", false), 
	PageView("pageView", false),
	UiHiderhread("uiHiderThread", false),

	BitmapCache("bitmapCache", false),
	MyLruCache("myLruCache", true),
	
	ZoomPanView("zoomPanView", false),
	
	ComicActivity("comicActivity", false),
	HomeActivity("homeActivity", false),
	Utils("utils", false), 
	MyActivity("myActivity", false), 
	RetrieveArchive("retrieveArchive", false),
	RetrieveComicList("retrieveComicList", false), 
	ShowArchiveList("showArchiveList", false),
	
	Graphics("graphics", false),
	TapTouchListener("tapTouchListener", false),

	Tracking("tracking", false), 
	
	Client("client", false),
	Throttler("throttler", false),

	ThumbnailCache("thumbnailCache", true),
	Debugging("debugging", false),
	
	Pager("pager", false),
	
	ComicList("comicList", false),

	PrefManager("prefManager", true),
	FileSystemCache("fileSystemCache", true), 
	
	Json("json", false),
			
	;

	/**
	 * Set once in the constructor; getTag is its only reader in this enum.
	 */
	private String tag;
	/**
	 * Package-private so that AppLog can read it directly.
	 */
	boolean enabled; 
	
	private LogCategory(String tag, boolean enabled) {
	    this.tag = tag;
	    this.enabled = enabled;
	}

	final String getTag() {
		return tag;
	}
	
}
