/*
 * Reads the device's last known position, trying the network provider first and GPS only when that
 * gave nothing, and keeps latitude and longitude for callers. updateLocation runs once from the
 * constructor and also registers this object for periodic updates. Because onLocationChanged is
 * empty, the stored values change only when updateLocation runs again. The class extends Service
 * but is built directly with a caller's Context. Callers read isLocationAvailable and the getters,
 * and call stopUpdates to drop the listener.
 */
package com.brinelio;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

public class LocationTracker extends Service implements LocationListener {


    /**
     * Used for the system service, the permission checks, the settings dialog and starting the
     * settings screen. The dialog needs an activity context to show.
     */
    private final Context context;
    protected LocationManager locationManager;

    // flag for GPS status
    boolean gpsEnabled = false;

    // flag for network status
    boolean networkEnabled = false;

    // flag for whether any location provider is enabled
     boolean locationAvailable =  false;
    /**
     * Start at 0 and keep their last value until some provider returns a location.
     */
    double latitude;
    double longitude;
    android.location.Location lastLocation;
    String bestProvider;

    public LocationTracker(Context context) {
        this.context = context;
        latitude = 0;
        longitude = 0;
        // Runs the lookup right away, so the constructor itself can show the settings dialog and
        // register for updates.
        this.updateLocation();
    }


    public boolean isLocationAvailable() {
        return this.locationAvailable;
    }

    /**
     * Function to get latitude
     * */
    public double getLatitude(){
        // When a location is stored it wins over the cached field, and the field is updated to
        // match.
        if(lastLocation != null){
            latitude = lastLocation.getLatitude();
        }

        // return latitude
        return latitude;
    }


    public Location updateLocation() {
        try {

            locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);

            android.location.Criteria criteria = new android.location.Criteria();
            // The Criteria sets no requirements, and the false argument allows a disabled
            // provider. This provider name is used only in the fallback path after an exception.
            bestProvider = locationManager.getBestProvider(criteria, false);

            // getting GPS status
            this.gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            this.networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With both providers off, locationAvailable keeps its previous value (false at first)
            // and lastLocation is left as it was.
            if (!this.gpsEnabled && !this.networkEnabled)
            {
                // no network provider is enabled
            }
            else
            {
                this.locationAvailable = true;

            //get location from network
                if (this.networkEnabled)
                {
                        Location location=null;

                    try {
                        // show the settings dialog when no location permission is granted, and ask
                        // for no updates, which throw a SecurityException without it
                        if ((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                            showGpsSettingsDialog();
                            return lastLocation;
                        }

                        // Asks for network fixes at most every 60,000 ms (1000 * 60) and only
                        // after moves of at least 10 metres.
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000 * 60, 10, this);
                        Log.d("Network", "Network");

                        if (locationManager != null) {
                            location =  locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                            // lastLocation is replaced even with null, and a null here lets the
                            // GPS block below run.
                            lastLocation = location;
                            if (lastLocation != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                            }
                        }
                    } catch (Exception e)
                    {
                        // After any failure in the network path, this uses the getBestProvider
                        // choice and asks for updates every 300,000 ms (1000 * 60 * 5) with no
                        // minimum distance. lastLocation is not assigned here, so the GPS block
                        // still runs.
                        try {
                            location = locationManager.getLastKnownLocation(bestProvider);
                            locationManager.requestLocationUpdates(bestProvider, 1000 * 60 * 5, 0, this);
                            if (location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                            }
                        } catch (Exception ex) {

                        }
                    }

                }


                //get the location by gps
                if (this.gpsEnabled)
                {
                    // GPS is queried only when the network path left lastLocation null.
                    if (lastLocation == null)
                    {
                        try {

                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000 * 60, 10, this);
                            Log.d("GPS Enabled", "GPS Enabled");

                            if (locationManager != null) {
                                Location location =  locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                                lastLocation = location;
                                if (lastLocation != null) {
                                    latitude = location.getLatitude();
                                    longitude = location.getLongitude();
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            // A failure here sets both coordinates to 0, including any values the
                            // network fallback had just stored.
                            latitude = 0;
                            longitude = 0;
                        }
                    }
                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null when no provider gave a location. The coordinate fields can still hold values from
        // the fallback path.
        return lastLocation;
    }

    /**
     * Stops the updates that updateLocation asked for. The screen that made this tracker calls it
     * when it is destroyed.
     */
    public void stopUpdates() {
        // locationManager stays null if updateLocation failed before assigning it.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Function to get longitude
     * */
    public double getLongitude(){
        if(lastLocation != null){
            longitude = lastLocation.getLongitude();
        }

        // return longitude
        return longitude;
    }


    /**
     * Function to show settings alert dialog
     * */
    public void showGpsSettingsDialog() {
        // Uses the CustomAlertDialog theme. Settings opens the location settings screen and Cancel
        // closes the dialog. Neither button calls updateLocation again, so a new reading needs
        // another call.
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(context, R.style.CustomAlertDialog);

        // Setting Dialog Title
        alertDialog.setTitle("GPS Setting");

        // Setting Dialog Message
        alertDialog
                .setMessage("GPS is not enabled. Do you want to go to settings menu?");

        // On pressing Settings button
        alertDialog.setPositiveButton("Settings",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(intent);
                    }
                });

        // on pressing cancel button
        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // Showing Alert Message
        alertDialog.show();
    }


    /**
     * Left empty, so fixes delivered through requestLocationUpdates are not stored.
     */
    @Override
    public void onLocationChanged(Location location) {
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

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


}
