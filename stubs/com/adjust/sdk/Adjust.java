// Stand-in for the Adjust SDK's Adjust (a stand-in, not the real library): it logs and records
// the tracked events in static state.
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/** 計測の窓口. */
public final class Adjust {
    private static final String TAG = Adjust.class.getSimpleName();

    private static final List<AdjustEvent> EVENTS = new ArrayList<>();

    private Adjust() {
    }

    public static synchronized void addSessionCallbackParameter(String key, String value) {
        Log.d(TAG, "addSessionCallbackParameter " + key + "=" + value);
    }

    public static synchronized void removeSessionCallbackParameter(String key) {
        Log.d(TAG, "removeSessionCallbackParameter " + key);
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        Log.d(TAG, "trackEvent " + event);
        EVENTS.add(event);
    }

    /** 送ったイベント (順に). */
    public static synchronized List<AdjustEvent> getTrackedEvents() {
        return new ArrayList<>(EVENTS);
    }

    /** 記録を消す. */
    public static synchronized void reset() {
        EVENTS.clear();
    }
}
