// Stand-in for the Adjust SDK's Adjust (a stand-in, not the real library): it logs and records
// the session callback parameters and the tracked events in static state.
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** 計測の窓口. */
public final class Adjust {
    private static final String TAG = Adjust.class.getSimpleName();

    private static final Map<String, String> SESSION_PARAMETERS = new LinkedHashMap<>();
    private static final List<AdjustEvent> EVENTS = new ArrayList<>();

    private Adjust() {
    }

    public static synchronized void addSessionCallbackParameter(String key, String value) {
        Log.d(TAG, "addSessionCallbackParameter " + key + "=" + value);
        SESSION_PARAMETERS.put(key, value);
    }

    public static synchronized void removeSessionCallbackParameter(String key) {
        Log.d(TAG, "removeSessionCallbackParameter " + key);
        SESSION_PARAMETERS.remove(key);
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        Log.d(TAG, "trackEvent " + event);
        EVENTS.add(event);
    }

    /** 今のセッション引数. */
    public static synchronized Map<String, String> getSessionCallbackParameters() {
        return new LinkedHashMap<>(SESSION_PARAMETERS);
    }

    /** 送ったイベント (順に). */
    public static synchronized List<AdjustEvent> getTrackedEvents() {
        return new ArrayList<>(EVENTS);
    }

    /** 記録を消す. */
    public static synchronized void reset() {
        SESSION_PARAMETERS.clear();
        EVENTS.clear();
    }
}
