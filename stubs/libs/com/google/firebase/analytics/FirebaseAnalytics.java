// Stand-in for Firebase Analytics (an analytics service, not rebuilt): writes each event and user id to the log, tag "FirebaseAnalytics".
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        // Only writes to the log; the real SDK queues the event for upload.
        Log.i("FirebaseAnalytics", "event " + name + " " + (params == null ? "{}" : String.valueOf(params)));
    }

    public void setUserId(String id) {
        Log.i("FirebaseAnalytics", "user " + id);
    }
}
