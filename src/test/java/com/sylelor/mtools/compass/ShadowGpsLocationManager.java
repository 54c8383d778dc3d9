/*
 * Keeps GpsStatus listeners in a plain list and builds each GpsStatus from the satellites field. A
 * test sets satellites first, and send then delivers an event to every kept listener.
 */
package com.sylelor.mtools.compass;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for a device that takes GpsStatus listeners, as one running this app (target 22)
 * does; Robolectric's own shadow refuses them above API 30. A run sets the satellites and sends
 * the GPS_EVENT_* to the kept listeners.
 */
@Implements(LocationManager.class)
public class ShadowGpsLocationManager extends ShadowLocationManager {

    /**
     * Kept in add order; adding the same listener twice keeps both copies.
     */
    final List<GpsStatus.Listener> gpsListeners = new ArrayList<GpsStatus.Listener>();
    GnssStatus satellites = new GnssStatus.Builder().build();

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        return gpsListeners.add(listener);
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        gpsListeners.remove(listener);
    }

    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        // The status argument is ignored; each call builds a new GpsStatus through the hidden
        // create method.
        return ReflectionHelpers.callStaticMethod(GpsStatus.class, "create",
                ClassParameter.from(GnssStatus.class, satellites), ClassParameter.from(int.class, 0));
    }

    void send(int event) {
        // A copy is iterated, so a listener that removes itself during the event does not break
        // the loop.
        for (GpsStatus.Listener listener : new ArrayList<GpsStatus.Listener>(gpsListeners)) {
            listener.onGpsStatusChanged(event);
        }
    }
}
