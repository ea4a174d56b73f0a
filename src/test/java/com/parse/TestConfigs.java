package com.parse;

import android.Manifest;

import com.fennevio.fennevio.Configs;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's Application for tests: Robolectric builds a new one per test while Parse keeps its
 * state in the JVM, so Parse is reset before the app initializes it again.
 */
public class TestConfigs extends Configs {
    @Override
    public void onCreate() {
        // Parse's command cache needs it; Robolectric grants no permission of the manifest
        shadowOf(this).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        if (Parse.isInitialized()) Parse.destroy();
        super.onCreate();
        // Made now, while the permission holds: left to initialize's background task, it may be made
        // after this test has ended and its permission is gone, and destroy() then fails on it
        Parse.getEventuallyQueue();
    }
}
