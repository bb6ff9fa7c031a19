package com.ralledor.free.util;

import android.util.Log;

/** Records the URLs that the app shows in its log. */
public class EventTracker {

    public void track(RemoteConfig config, String url) {
        Log.i("EventTracker", "shown " + url);
    }
}
