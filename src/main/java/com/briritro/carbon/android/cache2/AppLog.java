/*
 * Static front for logging by category: each call checks either the category's enabled flag or
 * isLoggable, then forwards to one lazily created DefaultLogger. The level-taking methods use
 * isLoggable, whose result the two static switches can override. The plain methods check only the
 * category flag, and logUnfiltered checks nothing.
 */
package com.briritro.carbon.android.cache2;

import com.briritro.common.util.BaseLogger;

public class AppLog {


	// Debug

	public static void logDebug(LogCategory tag, String message) {
		
		if (!tag.enabled)
			return;
		
		getLogger().debug(tag.getTag(), message);
	}


	// Error

	public static void logError(LogCategory tag, String message) {
		
		if (!tag.enabled)
			return;
		
		getLogger().error(tag.getTag(),  message);
	}

	public static void logInfo(LogCategory tag, String message) {
		
		if (!tag.enabled)
			return;
		
		getLogger().info(tag.getTag(),  message);
	}
	
	public static void logUnfiltered(String tag, String message) {
		
		getLogger().warning(tag,  message);
	}
	
	public static void logWarning(LogCategory tag, String message) {
		
		if (!tag.enabled)
			return;
		
		getLogger().warning(tag.getTag(),  message);
	}
	
	public static void errorAt(LogCategory tag, int level, String message) {
		
		if (!isLoggable(tag))
			return;
		
		getLogger().errorAt(tag.getTag(), level, message);
	}

	public static void warnAt(LogCategory tag, int level, String message) {
		
		if (!isLoggable(tag))
			return;
		
		getLogger().warningAt(tag.getTag(), level, message);
	}

	public static void logAt(LogCategory tag, int level, String message) {
		
		if (!isLoggable(tag))
			return;
		
		getLogger().logAt(tag.getTag(), level, message);
	}
	
	private static boolean suppressed = false;	
	private static boolean debugEnabled = false;
	
	/**
	 * suppressed wins over everything, then debugEnabled lets every category through; otherwise
	 * the category's own flag decides. With both switches false, as initialised, the result equals
	 * tag.enabled.
	 */
	private static boolean isLoggable(LogCategory tag) {
		
		if (suppressed)
			return false;
			
		if (debugEnabled)
			return true;
		

		return tag.enabled;
	}

	/**
	 * Created on first use and then shared by every later call.
	 */
	private static BaseLogger getLogger() {
		
		if (logger == null)
			logger = new DefaultLogger();
		
		return logger;
	}
	
	private static BaseLogger logger = null;
}
