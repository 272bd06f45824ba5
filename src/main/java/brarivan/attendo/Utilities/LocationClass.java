/*
 * Reads the system location service once, in its constructor, and writes the result to the
 * application object; it keeps no state of its own.
 */
package brarivan.attendo.Utilities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import brarivan.attendo.Global.Globals;

/**
 * Built for its effect: when a location permission is granted, takes the newest last known
 * location of the enabled providers and keeps it as "lat,lon" with Globals.SaveLocation (the
 * location picker centres its map on it). Without permission or a known fix it keeps nothing.
 */
public class LocationClass {

    public LocationClass(Activity activity, Context context) {
        // Either permission is enough; it returns only when both are missing.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Only enabled providers are asked, so a disabled one is skipped even if it holds a stored
        // fix.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            // Keeps the fix with the largest timestamp, so a network fix newer than a GPS one
            // wins.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        // The activity's application must be Globals, or the cast throws.
        if (best != null) {
            ((Globals) activity.getApplication()).SaveLocation(best.getLatitude() + "," + best.getLongitude());
        }
    }
}
