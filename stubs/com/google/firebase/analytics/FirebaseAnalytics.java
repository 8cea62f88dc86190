/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, not served): only the members the
 * app calls. Events are kept in memory (getLoggedEvents) and written to the log; nothing is sent anywhere.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private final List<Pair<String, Bundle>> events = new ArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Unlike Firebase Analytics, which sends events to its service, this stub keeps each event in
     * memory (read back through getLoggedEvents) and writes it to the log.
     */
    public void logEvent(String name, Bundle params) {
        synchronized (events) {
            events.add(Pair.create(name, params));
        }
        Log.i("FirebaseAnalytics", "event " + name + " " + params);
    }

    public List<Pair<String, Bundle>> getLoggedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public static class Event {
        public static final String ECOMMERCE_PURCHASE = "ecommerce_purchase";
        public static final String ADD_TO_CART = "add_to_cart";
        public static final String SHARE = "share";
    }

    public static class Param {
        public static final String CURRENCY = "currency";
        public static final String VALUE = "value";
        public static final String TRANSACTION_ID = "transaction_id";
        public static final String TAX = "tax";
        public static final String SHIPPING = "shipping";
        public static final String COUPON = "coupon";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String QUANTITY = "quantity";
        public static final String PRICE = "price";
        public static final String CONTENT_TYPE = "content_type";
    }
}
