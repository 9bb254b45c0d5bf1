/*
 * Wraps a Google Analytics tracker so that screens can report comic-list and archive fetches as
 * events, and report activity starts and stops through EasyTracker. Each call first logs under the
 * Tracking category and then checks the tracking setting in CarbonSettings. Switching tracking off
 * therefore takes effect on the next call, without rebuilding the wrapper. Instances must come
 * from create, which is the only place the tracker field is set.
 */
package com.briritro.carbon.android.cache2;

import android.app.Activity;
import android.content.Context;

import com.briritro.carbon.android.config.CarbonSettings;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class Analytics {

	public static Analytics create(Context context) {
		
		Analytics wrapper = new Analytics();
		
		wrapper.tracker = GoogleAnalytics.getInstance(context).getTracker(
				"UA-XXXXXXXX-X");

		return wrapper;
	}
	
	public void trackComicListRetrieve(Context context) {
		AppLog.logWarning(LogCategory.Tracking, "trackComicListRetrieve");
		sendEvent("User Action", "Comic List Retrieve", null, 0, context);
	}
	
	public void trackComicListRequest(Context context) {
		AppLog.logWarning(LogCategory.Tracking, "trackComicListRequest");
		sendEvent("User Action", "Comic List Request", null, 0, context);
	}
	
	public void trackArchiveRetrieve(String archiveId, Context context) {
		AppLog.logWarning(LogCategory.Tracking, "trackArchiveRetrieve " + archiveId);
		sendEvent("User Action", "Archive Retrieve", archiveId, 0, context);
	}
	
	public void trackArchiveRequest(String archiveId, Context context) {
		AppLog.logWarning(LogCategory.Tracking, "trackArchiveRequest " + archiveId);
		sendEvent("User Action", "Archive Request", archiveId, 0, context);
	}

	private boolean isEnabled(Context context) {
		return CarbonSettings.config.isTrackingEnabled(context);
	}

	public void trackActivityStop(Activity activity) {
		AppLog.logWarning(LogCategory.Tracking, "trackActivityStop");
		
		if (!isEnabled(activity))
			return;
		
		// Activity lifetime is reported through the EasyTracker singleton, not through the tracker
		// held by this instance.
		EasyTracker.getInstance().activityStop(activity);
	}


	public void trackActivityStart(Activity activity) {
		AppLog.logWarning(LogCategory.Tracking, "trackActivityStart");
		
		if (!isEnabled(activity))
			return;
		
		EasyTracker.getInstance().activityStart(activity);
	}	
	
	/**
	 * All events go through here. The public methods always pass 0 as the value, and the
	 * comic-list ones pass a null label.
	 */
	private void sendEvent(String category, String action,
			String label, long value, Context context) {
		
		if (!isEnabled(context))
			return;
		
		tracker.sendEvent(category, action, label, value);
	}

	private Tracker tracker;
	
}
