// Stand-in for Firebase Analytics (a stand-in, not the real library): it logs and records the events.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/** 分析イベントの記録. イベント名と引数を順に残す. */
public final class FirebaseAnalytics {
    private static final String TAG = FirebaseAnalytics.class.getSimpleName();

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private final List<String> events = new ArrayList<>();
    private final List<Bundle> params = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * This only logs the event and keeps it in memory, with a copy of the bundle. Real Firebase
     * Analytics queues the event for upload and has no getLoggedEvents or getLoggedParams.
     */
    public synchronized void logEvent(String name, Bundle bundle) {
        Log.d(TAG, "logEvent " + name + " " + bundle);
        events.add(name);
        params.add(bundle == null ? null : new Bundle(bundle));
    }

    /** 記録したイベント名 (順に). */
    public synchronized List<String> getLoggedEvents() {
        return new ArrayList<>(events);
    }

    /** 記録したイベントの引数 (getLoggedEvents と同じ順). */
    public synchronized List<Bundle> getLoggedParams() {
        return new ArrayList<>(params);
    }

    /** 引数の名前. */
    public static final class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";

        private Param() {
        }
    }

    /** イベント名. */
    public static final class Event {
        public static final String VIEW_ITEM = "view_item";

        private Event() {
        }
    }
}
