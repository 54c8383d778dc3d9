package com.google.android.gms.common.stats;

import android.os.SystemClock;
import android.util.Log;

public class e {
    private final long a;
    private final int b;
    private final android.support.v4.c.h<String, Long> c;

    public e() {
        this.a = 60000L;
        this.b = 10;
        this.c = new android.support.v4.c.h<String, Long>(10);
    }

    public e(int capacity, long timeoutMillis) {
        this.a = timeoutMillis;
        this.b = capacity;
        this.c = new android.support.v4.c.h<String, Long>();
    }

    // Removes every entry recorded more than maxAge milliseconds before now.
    private void a(long maxAge, long now) {
        for(int i = this.c.size() - 1; i >= 0; --i) {
            if(now - ((Long)this.c.c(i)).longValue() > maxAge) {
                this.c.d(i);
            }
        }

    }

    public Long a(String componentIdentifier) {
        long now = SystemClock.elapsedRealtime();
        long durationThreshold = this.a;
        // Lock on this so the put here and the remove in b(String) never interleave.
        synchronized(this) {
            while(true) {
                // While full, evict old entries with an ever shorter age limit.
                if(this.c.size() >= this.b) {
                    this.a(durationThreshold, now);
                    // Each full pass halves the age limit, e.g. 60000, 30000, 15000 ms, so later
                    // passes evict ever newer entries until there is room.
                    durationThreshold /= 2L;
                    Log.w("ConnectionTracker", "The max capacity " + this.b + " is not enough. Current durationThreshold is: " + durationThreshold);
                    continue;
                }

                // Times come from elapsedRealtime, so ages ignore wall-clock changes.
                return (Long)this.c.put(componentIdentifier, Long.valueOf(now));
            }
        }
    }

    public boolean b(String componentIdentifier) {
        synchronized(this) {
            return this.c.remove(componentIdentifier) != null;
        }
    }
}
