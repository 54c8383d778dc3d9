/*
 * Drives LocationService through main, with the LocationManager backed by ShadowGpsLocationManager
 * so the tests can send GPS status events and simulate positions. Each test enables providers
 * before launch. It then checks which panel shows, what the coordinate and status readouts say,
 * how the accuracy average maps to a rating, and that pause stops both position and GPS status
 * delivery. With no provider at all, a dialog offers the location settings.
 */
package com.sylelor.mtools.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    private LocationManager locationManager;
    private ShadowGpsLocationManager device;

    @Before
    public void findLocationManager() {
        locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // The extracted shadow is the GPS-capable one, which gives the tests its listener list and
        // send.
        device = Shadow.extract(locationManager);
    }

    private ActivityController<main> launch(boolean network, boolean gps) {
        // Providers are set before launch because the panel choice and the settings dialog follow
        // from them when location starts at resume.
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        return Robolectric.buildActivity(main.class).setup();
    }

    // LocationService asks for updates at most every 60 s and 10 m apart.
    private void sendPosition(String provider, double latitude, double longitude, float accuracy) {
        // 61 s is past the 60 s minimum, so no position is held back for arriving too soon.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        Location position = new Location(provider);
        position.setLatitude(latitude);
        position.setLongitude(longitude);
        position.setAccuracy(accuracy);
        position.setTime(System.currentTimeMillis());
        position.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        device.simulateLocation(position);
        // Idling the main looper delivers the listener calls posted to it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(main activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void networkPositionIsShown() {
        // With both providers on, the network panel is the one shown.
        ActivityController<main> launch = launch(true, true);
        main activity = launch.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_network).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_gps).getVisibility());

        sendPosition(LocationManager.NETWORK_PROVIDER, 48.8584, 2.2945, 20);
        // The four decimals given come back unchanged in the readout.
        assertEquals("48.8584", text(activity, R.id.tv_latitude));
        assertEquals("2.2945", text(activity, R.id.tv_longitude));
        sendPosition(LocationManager.NETWORK_PROVIDER, -33.8568, 151.2153, 20);
        assertEquals("-33.8568", text(activity, R.id.tv_latitude));

        // Paused, the readout takes no positions; resumed, it takes them again.
        launch.pause();
        sendPosition(LocationManager.NETWORK_PROVIDER, 40.6892, -74.0445, 20);
        assertEquals("-33.8568", text(activity, R.id.tv_latitude));
        launch.resume();
        sendPosition(LocationManager.NETWORK_PROVIDER, 35.6586, 139.7454, 20);
        assertEquals("35.6586", text(activity, R.id.tv_latitude));
    }

    @Test
    public void gpsPanelShowsStatusAndSatellites() {
        ActivityController<main> launch = launch(false, true);
        main activity = launch.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_gps).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_network).getVisibility());

        // Three satellites: the first two are marked as used in the fix (the eighth argument), the
        // third is not.
        device.satellites = new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 1, 30, 45, 90, true, true, true, false, 0, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 2, 30, 45, 180, true, true, true, false, 0, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 3, 10, 10, 270, false, false, false, false, 0, false, 0)
                .build();
        device.send(GpsStatus.GPS_EVENT_STARTED);
        assertEquals(" Waiting for Fix", text(activity, R.id.tv_satstatus));
        // The readout gives total then used, 3/2, while the bar shows used as its progress and
        // total as its secondary progress.
        assertEquals(" 3/2", text(activity, R.id.tv_usedtotalsat));
        ProgressBar bar = (ProgressBar) activity.findViewById(R.id.pb_sat);
        assertEquals(2, bar.getProgress());
        assertEquals(3, bar.getSecondaryProgress());

        // An accuracy of 8 m rates Good once the next satellite-status event arrives.
        sendPosition(LocationManager.GPS_PROVIDER, 51.5007, -0.1246, 8);
        assertEquals("51.5007", text(activity, R.id.tv_latitude));
        device.send(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
        assertEquals(" Good", text(activity, R.id.tv_satstatus));
        device.send(GpsStatus.GPS_EVENT_STOPPED);
        assertEquals(" Disabled", text(activity, R.id.tv_satstatus));

        launch.pause();
        // Pause takes the GPS status listener off the manager.
        assertTrue(device.gpsListeners.isEmpty());
    }

    @Test
    public void accuracyAveragedOverTenReadingsRatesTheFix() {
        main activity = launch(false, true).get();
        // The pairs pin each boundary: 10 is Good, 10.5 Fair, 30 still Fair, 30.5 Bad, 100 still
        // Bad and 100.5 Unusable.
        float[] accuracies = {10, 10.5f, 30, 30.5f, 100, 100.5f, 10};
        String[] ratings = {" Good", " Fair", " Fair", " Bad", " Bad", " Unusable", " Good"};
        double latitude = 0;
        for (int i = 0; i < accuracies.length; i++) {
            // Ten equal readings push every older one out of the average.
            for (int reading = 0; reading < 10; reading++) {
                // 0.001 degree of latitude is about 111 m, well past the 10 m minimum distance.
                sendPosition(LocationManager.GPS_PROVIDER, latitude += 0.001, 0, accuracies[i]);
            }
            // The readout is checked only after a satellite-status event has been sent.
            device.send(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
            assertEquals(ratings[i], text(activity, R.id.tv_satstatus));
        }
        // Nine readings of 5 and one of 55 average to 10: Good, where the last alone is Bad.
        for (int reading = 0; reading < 9; reading++) {
            sendPosition(LocationManager.GPS_PROVIDER, latitude += 0.001, 0, 5);
        }
        sendPosition(LocationManager.GPS_PROVIDER, latitude += 0.001, 0, 55);
        device.send(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
        assertEquals(" Good", text(activity, R.id.tv_satstatus));
    }

    @Test
    public void noProviderAsksToOpenTheLocationSettings() {
        ActivityController<main> launch = launch(false, false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button starts the location-source settings screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(launch.get()).getNextStartedActivity().getAction());

        // A pause and resume runs the check again, so the dialog returns; its negative button just
        // closes it.
        launch.pause().resume();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(null, shadowOf(launch.get()).getNextStartedActivity());
    }
}
