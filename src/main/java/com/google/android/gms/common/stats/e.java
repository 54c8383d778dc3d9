/*
 * Keeps a bounded map from string keys to the elapsed-realtime moment each key was last recorded.
 * a stamps a key with the current time and returns its previous stamp or null, while b forgets a
 * key and reports whether it was there. Both lock on the instance, and removeOlderThan is only
 * called inside that lock.
 */
package com.google.android.gms.common.stats;

import android.os.SystemClock;
import android.support.v4.util.SimpleArrayMap;
import android.util.Log;

public class e {
    private final long timeoutMillis;
    private final int capacity;
    private final SimpleArrayMap<String, Long> recordedTimes;

    public e() {
        this.timeoutMillis = 60000L;
        this.capacity = 10;
        this.recordedTimes = new SimpleArrayMap<String, Long>(10);
    }

    public e(int capacity, long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        this.capacity = capacity;
        this.recordedTimes = new SimpleArrayMap<String, Long>();
    }

    // Removes every entry recorded more than maxAge milliseconds before now.
    private void removeOlderThan(long maxAge, long now) {
        // Walking from the end means removeAt only shifts entries already visited, so none is
        // skipped.
        for(int i = this.recordedTimes.size() - 1; i >= 0; --i) {
            if(now - this.recordedTimes.valueAt(i) > maxAge) {
                this.recordedTimes.removeAt(i);
            }
        }

    }

    public Long a(String componentIdentifier) {
        long now = SystemClock.elapsedRealtime();
        long durationThreshold = this.timeoutMillis;
        synchronized(this) {
            while(true) {
                // While full, evict old entries with an ever shorter age limit.
                if(this.recordedTimes.size() >= this.capacity) {
                    this.removeOlderThan(durationThreshold, now);
                    // Each full pass halves the age limit: with the defaults, entries older than
                    // 60 s go first, then 30 s, then 15 s, until there is room; the log shows the
                    // already halved value.
                    durationThreshold /= 2L;
                    Log.w("ConnectionTracker", "The max capacity " + this.capacity + " is not enough. Current durationThreshold is: " + durationThreshold);
                    continue;
                }

                return this.recordedTimes.put(componentIdentifier, Long.valueOf(now));
            }
        }
    }

    public boolean b(String componentIdentifier) {
        synchronized(this) {
            return this.recordedTimes.remove(componentIdentifier) != null;
        }
    }
}
