/*
 * Stand-in for the Google Analytics Tracker (play-services-analytics, not served): one per tracking id.
 */
package com.google.android.gms.analytics;

public class Tracker {

    Tracker() {
    }
}
