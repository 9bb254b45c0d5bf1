// Stand-in for Google Analytics v2 (com.google.analytics.tracking.android, not served by any
// registry): records what it is sent; sends nothing. The class names of the activities it is told
// of are kept in order in startedActivities and stoppedActivities.
package com.google.analytics.tracking.android;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EasyTracker {

    public static final List<String> startedActivities = new CopyOnWriteArrayList<String>();
    public static final List<String> stoppedActivities = new CopyOnWriteArrayList<String>();

    private static final EasyTracker instance = new EasyTracker();

    private EasyTracker() {
    }

    public static EasyTracker getInstance() {
        return instance;
    }

    /**
     * The library's EasyTracker may also send a screen view for the activity, depending on its
     * settings; this stub only appends the class name.
     */
    public void activityStart(Activity activity) {
        startedActivities.add(activity.getClass().getName());
    }

    public void activityStop(Activity activity) {
        stoppedActivities.add(activity.getClass().getName());
    }
}
