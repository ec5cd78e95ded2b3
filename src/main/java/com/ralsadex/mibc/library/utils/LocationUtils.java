/*
 * Reads the device's newest cached position and formats it as short text.
 */
package com.ralsadex.mibc.library.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import java.util.Locale;

public class LocationUtils {

    /**
     * The newest last-known location of any provider, or null without a location permission or
     * a fix.
     */
    public static Location getLocation(Context context) {
        // Either permission is enough; null comes back only when both are denied.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        Location best = null;
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Only enabled providers are asked, and only for their cached fixes; the fix with the
            // latest getTime wins, whatever its accuracy.
            for (String provider : lm.getProviders(true)) {
                Location loc = lm.getLastKnownLocation(provider);
                if (loc != null && (best == null || loc.getTime() > best.getTime())) {
                    best = loc;
                }
            }
        } catch (SecurityException e) {
            // A permission refused at call time is logged, and the best fix found so far is
            // returned.
            PLog.logException(e);
        }
        return best;
    }

    /** "latitude,longitude" with four decimals, e.g. "48.8566,2.3522". */
    public static String formatLocation(Context context, Location location) {
        // Locale.US keeps a dot as decimal separator in every device locale; values are rounded to
        // four places.
        return String.format(Locale.US, "%.4f,%.4f", location.getLatitude(), location.getLongitude());
    }
}
