package com.sylelor.mtools.compass;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.g;
import com.google.android.gms.analytics.k;

public class AnalyticsApplication extends Application {

    private k tracker;

    /**
     * Builds the tracker once; synchronized so concurrent callers share one instance.
     */
    synchronized public k getTracker() {
        if (tracker == null) {
            g ga = g.a((Context) this);
            tracker = ga.a(R.xml.global_tracker);
        }


        return tracker;
    }
}
