/*
 * Base class for the screen tests: it supplies backend fixtures and the polling helpers that let
 * Robolectric tests wait on Parse callbacks. Fixtures sign up users with the shared password
 * "secret", upload the logo as an image file, and save questions with fixed counters of 1200
 * comments and 7 views, which the account tests turn into expected strings. Screens are built with
 * start, and waitFor runs the main looper until a Callable condition holds. loaded, newAlert,
 * rows, hasText and hasImage build those conditions, and opens reads the next intent a screen
 * fired.
 */
package com.fennevio.fennevio;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests run the app in Robolectric against the backend that server/start runs; each makes its
 * own users and objects there.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    /**
     * Lets a window that the test showed last lay out now: Robolectric's reset of the main looper
     * would drop its pending layout, and Configs.pd's dismissal in a later test then fails on that.
     */
    @After
    public void drainMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String unique(String text) {
        // Eight characters of a random UUID keep names from clashing with earlier runs against the
        // same backend.
        return text + " " + UUID.randomUUID().toString().substring(0, 8);
    }

    /** Signs up a new user, who becomes the current user. */
    static ParseUser signUp(boolean withAvatar) throws Exception {
        ParseUser user = new ParseUser();
        user.setUsername(unique("user"));
        user.setPassword("secret");
        // signUp blocks until done and leaves the new user as Parse's current user, so a later
        // signUp replaces them.
        user.signUp();
        if (withAvatar) {
            user.put(Configs.USER_AVATAR, image());
            // A second save is needed because the avatar is set after sign-up.
            user.save();
        }
        return user;
    }

    static ParseFile image() throws Exception {
        // Reads the logo drawable's raw bytes, the same image whose resource id the tests compare
        // against.
        InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.logo);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies in 4096-byte chunks; read returns -1 at the end of the stream, which ends the
        // loop.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        ParseFile file = new ParseFile("image.png", out.toByteArray());
        // Saved before returning, so a record can point to the uploaded file.
        file.save();
        return file;
    }

    /**
     * Every question gets 1200 comments and 7 views; favoritedBy is copied into a new ArrayList.
     */
    static ParseObject question(ParseUser author, String text, double lat, double lng, boolean reported, String... favoritedBy) throws ParseException {
        ParseObject qObj = new ParseObject(Configs.QUESTIONS_CLASS_NAME);
        qObj.put(Configs.QUESTIONS_QUESTION, text);
        qObj.put(Configs.QUESTIONS_USER_POINTER, author);
        qObj.put(Configs.QUESTIONS_LOCATION, new ParseGeoPoint(lat, lng));
        qObj.put(Configs.QUESTIONS_IS_REPORTED, reported);
        qObj.put(Configs.QUESTIONS_COMMENTS, 1200);
        qObj.put(Configs.QUESTIONS_VIEWS, 7);
        qObj.put(Configs.QUESTIONS_FAVORITED_BY, new ArrayList<String>(Arrays.asList(favoritedBy)));
        qObj.save();
        return qObj;
    }

    static ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    static Location fix(double lat, double lng) {
        // Marked as a GPS fix carrying the current time, so it reads as a fresh last known
        // location.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Grants the location permission and gives the device this last known fix. */
    static void locatedAt(double lat, double lng) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(lat, lng));
    }

    /** Runs the main looper, where Parse delivers its callbacks, until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms and fails with "timed out" after 30 seconds; the condition is checked
        // right after each idle, so one that is already true returns at once.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a second, for a callback that is to change nothing. */
    static void settle() throws Exception {
        // 50 rounds of idling plus a 20 ms sleep, about one second in all.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static Callable<Boolean> loaded() {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Reads whichever dialog the latest showPD created; the tests use this only after
                // a screen has shown one.
                return !Configs.pd.isShowing();
            }
        };
    }

    /** True once an alert newer than the one shown before is up and the progress dialog is gone. */
    static Callable<Boolean> newAlert() {
        // Captured when the condition is built, so the condition must be built before the action
        // that raises the alert.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        return new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
                // Requiring the progress dialog to be gone ties the alert to a callback that has
                // already run hidePD.
                return latest != before && latest.isShowing() && !Configs.pd.isShowing();
            }
        };
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup drives the activity through create, start and resume, so onCreate's background
        // queries have already begun when this returns.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    static Activity click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click runs whatever the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Waits for the screen's next started activity, checks its screen and returns it. */
    static Intent opens(final Activity activity, Class<?> screen) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Reading an intent consumes it, so one call matches one started screen.
                return (next[0] = shadowOf(activity).getNextStartedActivity()) != null;
            }
        });
        // Fails when the next started screen is of a different class than expected.
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static Callable<Boolean> hasText(final View parent, final int id) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // An empty text means the cell's data has not arrived yet.
                return text(parent, id).length() > 0;
            }
        };
    }

    static Callable<Boolean> rows(final ListView list, final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // False while no adapter is set, which the screens set only in their query
                // callbacks.
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        };
    }

    static int drawableOf(View view) {
        // Gives the resource id that the drawable was created from, so it can be compared with
        // R.drawable values.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    static Callable<Boolean> hasImage(final View view) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // getParseImage sets downloaded images through setImageBitmap, which gives a
                // BitmapDrawable.
                return ((ImageView) view).getDrawable() instanceof android.graphics.drawable.BitmapDrawable;
            }
        };
    }
}
