// Stand-in for Google Analytics v2 (com.google.analytics.tracking.android, not served by any
// registry): records what it is sent; sends nothing. Every event of every tracker is added to
// sentEvents, in order, so a test can see whether tracking happened.
package com.google.analytics.tracking.android;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tracker {

    public static final List<Event> sentEvents = new CopyOnWriteArrayList<Event>();

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /**
     * The library's Tracker queues this as an event hit for Google Analytics; here it only joins
     * sentEvents, where tests read it.
     */
    public void sendEvent(String category, String action, String label, Long value) {
        sentEvents.add(new Event(trackingId, category, action, label, value));
    }

    /**
     * One event as it was sent.
     */
    public static final class Event {

        public final String trackingId;
        public final String category;
        public final String action;
        public final String label;
        public final Long value;

        Event(String trackingId, String category, String action, String label, Long value) {
            this.trackingId = trackingId;
            this.category = category;
            this.action = action;
            this.label = label;
            this.value = value;
        }

        @Override
        public String toString() {
            return category + " / " + action + " / " + label + " / " + value;
        }
    }
}
