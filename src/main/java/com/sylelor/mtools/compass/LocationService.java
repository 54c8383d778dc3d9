/*
 * Reads the device position from the network or GPS provider and writes latitude, longitude and,
 * on the GPS path, satellite counts and a fix-quality label into views handed to the constructor.
 * getLocation picks the provider: network wins whenever it is enabled and reports to this object,
 * otherwise GPS registers an inner GpsListener for both satellite status and positions, and with
 * neither enabled a dialog offers the location settings. Both listeners write shared fields
 * (coordinates, satellite counts, averaged accuracy, active and fix flags) and then call
 * updateDisplay, which renders them all. stopLocationUpdates removes whatever getLocation
 * registered.
 */
package com.sylelor.mtools.compass;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

public class LocationService extends Service implements LocationListener {

    /**
     * Used for the location system service, for building the settings dialog and for starting the
     * settings activity, so it must be able to host a dialog, such as an Activity.
     */
    private final Context context;
    private TextView latitudeView;
    private TextView longitudeView;

    // flags for provider status
    boolean gpsProviderEnabled = false;
    boolean networkProviderEnabled = false;
    boolean providerAvailable = false;

    // Declaring a Location Manager
    
    protected LocationManager locationManager;
    
    // Location
    Location location;

    /**
     * Last reported coordinates from whichever listener is active; they read 0.0 until the first
     * update arrives.
     */
    double latitude;
    double longitude;

    private GpsListener gpsListener;
    private LinearLayout gpsLayout;
    private LinearLayout networkLayout;
    private TextView satellitesView;
    private TextView statusView;
    /**
     * gpsActive and hasFix are set only by GpsListener status events and drive statusText.
     */
    private boolean gpsActive;
    private boolean hasFix;
    private ProgressBar satelliteBar;
    private int satelliteCount;
    private int usedSatelliteCount;
    /**
     * Mean, in metres, of up to the last 10 GPS accuracy readings, kept by addAccuracySample.
     */
    private float accuracy;

    /**
     * gpsLayout must contain tv_satstatus, tv_usedtotalsat and pb_sat, otherwise findViewById
     * returns null and setMax below throws; the bar starts with room for 16 satellites.
     */
    public LocationService(Context context, TextView longitudeValueTextView,
            TextView latitudeValueTextView, LinearLayout gpsLayout, LinearLayout networkLayout) {
    	this.context = context;
        longitudeView = longitudeValueTextView;
        latitudeView = latitudeValueTextView;
        this.gpsLayout = gpsLayout;
        this.networkLayout = networkLayout;
        statusView = (TextView) gpsLayout.findViewById(R.id.tv_satstatus);
        satellitesView = (TextView) gpsLayout.findViewById(R.id.tv_usedtotalsat);
        satelliteBar = (ProgressBar) gpsLayout.findViewById(R.id.pb_sat);
        satelliteBar.setMax(16);
    }

    private void updateDisplay() {
        if (latitudeView != null && longitudeView != null) {
            // The bar maximum only grows: seeing 20 satellites raises it to 20, and it never drops
            // back.
            if (satelliteCount > 16) {
                satelliteBar.setMax(satelliteCount);
            }
            latitudeView.setText(Double.toString(latitude));
            longitudeView.setText(Double.toString(longitude));
            statusView.setText(statusText());
            // Shows visible first, then used, e.g. " 12/7" for 12 visible and 7 used in the fix.
            satellitesView.setText(
                    " " + Integer.toString(satelliteCount) + "/" + Integer.toString(usedSatelliteCount));
            // Primary progress is the used count and secondary the visible count, so used
            // satellites show inside the visible ones.
            satelliteBar.setProgress(usedSatelliteCount);
            satelliteBar.setSecondaryProgress(satelliteCount);
        }
    }

    /**
     * Grades the averaged accuracy: 8 m gives Good, 25 m Fair, 60 m Bad, 150 m Unusable; the
     * leading space separates the label from the text before it.
     */
    private String statusText() {
        if (!gpsActive) {
            return " Disabled";
        } else if (!hasFix) {
            return " Waiting for Fix";
        } else if (accuracy <= 10) {
            return " Good";
        } else if (accuracy <= 30) {
            return " Fair";
        } else if (accuracy <= 100) {
            return " Bad";
        } else {
            return " Unusable";
        }
    }

    /**
     * Exceptions such as a SecurityException when location permission is missing are printed and
     * swallowed, leaving no updates registered.
     */
    public Location getLocation() {
        try {
            locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);

            // getting GPS status
            gpsProviderEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            networkProviderEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With both providers off nothing is registered, so no update reaches the views until
            // getLocation runs again.
            if (!gpsProviderEnabled && !networkProviderEnabled) {
                // no location provider is enabled
                showGpsSettingsDialog();
            } else {
                this.providerAvailable = true;
                // Network is preferred even when GPS is also on, and the satellite panel is hidden
                // because only GpsListener fills it.
                if (networkProviderEnabled) {
                    gpsLayout.setVisibility(View.GONE);
                    networkLayout.setVisibility(View.VISIBLE);
                    // Updates at most every 60 s and only after 10 m of movement, delivered to
                    // this class's onLocationChanged.
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            60000,
                            10, this);
                    Log.i("Network", "Network");
                } else if (gpsProviderEnabled) {
                    networkLayout.setVisibility(View.GONE);
                    gpsLayout.setVisibility(View.VISIBLE);
                    if (location == null) {
                        // A separate listener object so stopLocationUpdates can remove the GPS
                        // status and position registrations apart from the network one.
                        gpsListener = new GpsListener();
                        locationManager.addGpsStatusListener(gpsListener);
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                60000,
                                10, gpsListener);
                        Log.i("GPS Enabled", "GPS Enabled");
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return location;
    }

    /**
     * Removes the network updates and, if the GPS branch registered them, the GPS status listener
     * and GPS updates.
     */
    public void stopLocationUpdates() {
        if (locationManager != null) locationManager.removeUpdates(this);
        // gpsListener is only non-null after the GPS branch of getLocation has run.
        if (locationManager != null && gpsListener != null) {
            locationManager.removeGpsStatusListener(gpsListener);
            locationManager.removeUpdates(gpsListener);
        }
    }

    public void showGpsSettingsDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
 
        // Setting Dialog Title
        alertBuilder.setTitle("GPS is settings");
 
        // Setting Dialog Message
        alertBuilder
                .setMessage("GPS is not enabled. Do you want to go to settings menu?");
 
        // On pressing Settings button
        alertBuilder.setPositiveButton("Settings",
                new DialogInterface.OnClickListener() {
                    // Opens the system location source settings so the user can enable a provider.
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(intent);
                    }
                });
 
        // on pressing cancel button
        alertBuilder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertBuilder.show();
    }
    

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The network path sets only coordinates; accuracy, counts and fix flags keep their
        // current values, so the status text does not change here.
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        updateDisplay();
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Inner class that writes the outer instance's fields directly, so its updates and the network
     * listener's land in the same state.
     */
    protected class GpsListener implements GpsStatus.Listener,
            LocationListener {
        /**
         * Time of the last GPS position, taken from Location.getTime in milliseconds and compared
         * with the wall clock to judge fix freshness.
         */
        private long lastFixTime = 0;
        private List<Float> accuracyHistory = new LinkedList<Float>();

        // keeps a running average over the last 10 accuracy readings
        private void addAccuracySample(float accuracySample) {
            accuracyHistory.add(accuracySample);

            if (accuracyHistory.size() > 10) {
                // The literal 0 selects remove(int index), dropping the oldest sample, not a Float
                // equal to 0.
                accuracyHistory.remove(0);
            }

            float accuracyTotal = 0;

            for (Float sample : accuracyHistory) {
                accuracyTotal += sample;
            }

            // The list holds at least the sample just added, so the division never uses zero;
            // samples 5 and 15 average to 10, which grades Good.
            accuracy = accuracyTotal / accuracyHistory.size();
        }

        @Override
        public void onGpsStatusChanged(int event) {
            if (locationManager != null) {
                // Queried on each event so the satellite loop below sees the current list.
                GpsStatus gpsStatus = locationManager.getGpsStatus(null);

                switch (event) {
                    case GpsStatus.GPS_EVENT_STARTED:
                        gpsActive = true;
                        hasFix = false;
                        break;
                    case GpsStatus.GPS_EVENT_STOPPED:
                        gpsActive = false;
                        hasFix = false;
                        break;
                    case GpsStatus.GPS_EVENT_FIRST_FIX:
                        gpsActive = true;
                        hasFix = true;
                        break;
                    case GpsStatus.GPS_EVENT_SATELLITE_STATUS: {
                        gpsActive = true;
                        // Counts as a fix only if the last position is under 10 s old; a position
                        // 12 s old yields Waiting for Fix.
                        hasFix = System.currentTimeMillis()
                                - lastFixTime < 10000;
                        break;
                    }
                    default:
                        Log.w("GPS Status",
                                "unknown GpsStatus event type. " + event);
                        // Returns before counting, so unknown events leave the satellite figures
                        // and display untouched.
                        return;
                }

                int currentSatelliteCount = 0;
                int currentUsedSatelliteCount = 0;

                // Counts every reported satellite as visible and those with usedInFix as used.
                for (GpsSatellite satellite : gpsStatus.getSatellites()) {
                    currentSatelliteCount++;

                    if (satellite.usedInFix()) {
                        currentUsedSatelliteCount++;
                    }
                }

                satelliteCount = currentSatelliteCount;
                usedSatelliteCount = currentUsedSatelliteCount;
                updateDisplay();
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            // Feeds the 10 s freshness check in onGpsStatusChanged.
            lastFixTime = location.getTime();
            latitude = location.getLatitude();
            longitude = location.getLongitude();

            // Readings without accuracy leave the average unchanged.
            if (location.hasAccuracy()) {
                addAccuracySample(location.getAccuracy());
            }

            updateDisplay();
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status,
                Bundle extras) {
        }
    }
}
