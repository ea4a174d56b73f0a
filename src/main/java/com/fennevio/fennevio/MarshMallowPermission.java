/*
 * Wraps the runtime check and the runtime request for location access on behalf of one activity.
 */
package com.fennevio.fennevio;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Checks and asks for the location permission at run time (Android 6 and later).
 */
public class MarshMallowPermission {
    static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    Activity activity;

    // Built in a field initializer, before the activity has a context: it only keeps the activity
    public MarshMallowPermission(Activity activity) {
        this.activity = activity;
    }

    /**
     * Looks at fine location only, so a grant of coarse location alone still returns false.
     */
    public boolean checkPermissionForLocation() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissionForLocation() {
        // Asks for both fine and coarse access; the answer reaches the activity's
        // onRequestPermissionsResult with request code 1.
        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                LOCATION_PERMISSION_REQUEST_CODE);
    }
}
