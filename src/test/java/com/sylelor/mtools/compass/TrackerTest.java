/*
 * Checks that the application object built by main returns one tracker on every call. It also
 * drives the library class e on Robolectric's clock, where time moves between calls only through
 * advance.
 */
package com.sylelor.mtools.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.google.android.gms.common.stats.e;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

    @Test
    public void analyticsTrackerIsBuiltOnce() {
        main activity = Robolectric.buildActivity(main.class).setup().get();
        AnalyticsApplication application = (AnalyticsApplication) activity.getApplication();
        assertNotNull(application.getTracker());
        // The same object comes back on each call, so the tracker is built once and kept.
        assertSame(application.getTracker(), application.getTracker());
    }

    private static void advance(long millis) {
        // Moves SystemClock.elapsedRealtime, which the timing assertions against first depend on.
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
    }

    @Test
    public void connectionTrackerRecordsRemovesAndEvictsOldestFirst() {
        e tracker = new e(3, 1000);
        // first is taken before any advance, while the clock stands still.
        long first = SystemClock.elapsedRealtime();
        assertNull(tracker.a("a"));
        advance(600);
        assertEquals(Long.valueOf(first), tracker.a("a"));
        assertTrue(tracker.b("a"));
        assertFalse(tracker.b("a"));

        tracker.a("a");
        advance(600);
        tracker.a("b");
        advance(300);
        tracker.a("c");
        advance(200);
        // Full: "a" is 1100 ms old, past the 1000 ms limit.
        tracker.a("d");
        advance(100);
        // Full, none past 1000 ms: the limit halves to 500 and "b" (700 ms) goes.
        tracker.a("e");

        assertFalse(tracker.b("a"));
        assertFalse(tracker.b("b"));
        assertTrue(tracker.b("c"));
        assertTrue(tracker.b("d"));
        assertTrue(tracker.b("e"));
    }
}
