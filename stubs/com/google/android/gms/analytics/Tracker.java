/*
 * Stand-in for the Google Analytics Tracker (play-services-analytics, not served): one per tracking id.
 * send() keeps each hit it is given (a copy of its parameters) instead of sending it anywhere.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final List<Map<String, String>> sentHits = new ArrayList<>();

    Tracker() {
    }

    public synchronized void send(Map<String, String> params) {
        sentHits.add(new HashMap<>(params));
    }

    /** The hits sent so far, oldest first. */
    public synchronized List<Map<String, String>> getSentHits() {
        return new ArrayList<>(sentHits);
    }
}
