package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Analytics tracker: a hit is the map of values that a HitBuilder built,
 * joined with the tracker's own (tracking id, screen name), and is only logged.
 */
public class Tracker {

    private static final String TAG = "Analytics";
    private final Map<String, String> params = new HashMap<>();

    Tracker(String trackingId) {
        params.put("trackingId", trackingId);
    }

    public synchronized void setScreenName(String screenName) {
        params.put("screenName", screenName);
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<>(params);
        all.putAll(hit);
        Log.d(TAG, all.toString());
    }
}
