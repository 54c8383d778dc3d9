// Plain stand-in for the analytics service: it builds a tracker and sends nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class g {

    public static g a(Context context) {
        return new g();
    }

    /** A tracker for the given tracker configuration (an xml resource). */
    public k a(int configResId) {
        return new k();
    }
}
