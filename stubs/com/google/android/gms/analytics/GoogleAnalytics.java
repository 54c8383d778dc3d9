// Plain stand-in for the analytics service: it builds a tracker and sends nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    /** A tracker for the given tracker configuration (an xml resource). */
    public Tracker newTracker(int configResId) {
        // configResId is ignored here, while the real library reads that xml.
        return new Tracker();
    }
}
