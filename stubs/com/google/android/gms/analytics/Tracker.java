// Stand-in for Google Analytics: a tracker that keeps and logs each hit it is given, with its
// current screen name; nothing is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", trackingId);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        hits.add(hit);
        Log.i("Analytics", hit.toString());
    }

    /**
     * The hits sent so far, oldest first.
     */
    public List<Map<String, String>> getHits() {
        return new ArrayList<>(hits);
    }
}
