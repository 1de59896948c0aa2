// Stand-in for Google Analytics: logs each hit with android.util.Log; nothing is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Log.d("Tracker", trackingId + " hit " + params);
    }
}
