/*
 * Plain stand-in for the Google Analytics tracker (com.google.analytics.tracking.android),
 * which is not served: a screen view is only written to the log, nothing is sent.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

    public void sendView(String screenName) {
        Log.d("Tracker", "view: " + screenName);
    }
}
