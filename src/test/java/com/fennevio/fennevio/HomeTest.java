/*
 * Drives the Home map screen against the local test server and the map and ads stubs. It covers
 * the launcher routing, one pin per unreported question with its geocoded snippet, pin selection
 * filling the info panel, the map controls, location updates, and the fallback to
 * Configs.DEFAULT_LOCATION. Every test starts from a purged questions class, creates its own user
 * and questions, starts Home, and polls with waitFor until background queries have drawn the pins.
 * The static helpers read the stub map's public fields (markers, cameraTarget, zoom, mapType,
 * onMarkerClickListener) in place of a rendered map.
 */
package com.fennevio.fennevio;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends BackendTest {
    /**
     * This is the fix that homeWithPin sets. Tests place questions at it or 0.1 degree away, and
     * the camera checks compare against LAT.
     */
    static final double LAT = 45.76, LNG = 4.83;

    /**
     * Home pins the first page (100) of all unreported questions, so earlier runs' questions are
     * removed first: with the master key of server/config.json, as no client may do it.
     */
    @Before
    public void purgeQuestions() throws Exception {
        // A DELETE to the purge route removes every row of the questions class. Any response but
        // 200 stops the test before it can run on leftover pins.
        HttpURLConnection purge = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/purge/" + Configs.QUESTIONS_CLASS_NAME).openConnection();
        purge.setRequestMethod("DELETE");
        purge.setRequestProperty("X-Parse-Application-Id", "fennevio");
        purge.setRequestProperty("X-Parse-Master-Key", "fennevio-master-key");
        assertEquals(200, purge.getResponseCode());
    }

    @Test
    public void launcherSendsAnonymousUserToIntro() throws Exception {
        // The launcher is found by resolving the MAIN/LAUNCHER intent through the package manager,
        // so the test follows the manifest's declared entry point rather than a hard-coded class.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() runs the whole lifecycle. With no user signed up in this test, the launcher must
        // hand off to Intro.
        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();

        opens(home, Intro.class);
    }

    static GoogleMap map(Home home) {
        // Reads the map field of the stub fragment found at hMapView.
        return ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.hMapView)).map;
    }

    static Marker marker(GoogleMap map, String title) {
        // Searches linearly by title and returns the first match. Null means no pin has that
        // title, which the tests use both to wait for a pin and to prove a reported question has
        // none.
        for (Marker marker : map.markers) if (title.equals(marker.getTitle())) return marker;
        return null;
    }

    static void waitForPin(final Home home, final String text) throws Exception {
        // Questions load in the background after Home starts, so this polls until the pin titled
        // with the text exists.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return marker(map(home), text) != null;
            }
        });
    }

    /** Starts Home for a signed-in user with a located fix, once the pin of this question is on the map. */
    static Home homeWithPin(String text) throws Exception {
        // locatedAt runs before start, so the fix is already in place when Home looks for its
        // location.
        locatedAt(LAT, LNG);
        Home home = start(Home.class, new Intent());
        waitForPin(home, text);
        return home;
    }

    /** A geocoder that places every point in Lyon, France. */
    @Implements(Geocoder.class)
    public static class ShadowLyonGeocoder {
        /**
         * Reports a geocoder as present whatever the device setup.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address lyon = new Address(Locale.FRANCE);
            lyon.setLocality("Lyon");
            lyon.setCountryName("France");
            return Arrays.asList(lyon);
        }
    }

    @Test
    @Config(shadows = ShadowLyonGeocoder.class)
    public void signedInUserGetsInstallationAndOnePinPerUnreportedQuestion() throws Exception {
        ParseUser user = signUp(false);
        String asked = unique("Where to eat?"), reported = unique("Spam");
        // The reported question sits exactly at the fix and the asked one 0.1 degree north, so a
        // pin found at LAT + 0.1 can only be the asked one.
        question(user, reported, LAT, LNG, true);
        question(user, asked, LAT + 0.1, LNG, false);

        Home home = homeWithPin(asked);

        GoogleMap map = map(home);
        Marker pin = marker(map, asked);
        // The snippet joins the shadow address's locality and country with " - ".
        assertEquals("Lyon - France", pin.snippet);
        assertEquals(LAT + 0.1, pin.position.latitude, 1e-9);
        assertEquals(R.drawable.map_pin, pin.icon.resourceId);
        assertNull(marker(map, reported));
        // The camera follows the user's fix at LAT, not the pin at LAT + 0.1, and uses zoom 8 on
        // this first load.
        assertEquals(LAT, map.cameraTarget.latitude, 1e-9);
        assertEquals(8, map.zoom, 0);

        // Home saves the installation in the background, so the test waits until it has an id and
        // no unsaved changes before reading its fields.
        final ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return installation.getObjectId() != null && !installation.isDirty();
            }
        });
        assertEquals("YOUR_GCM_SENDER_ID", installation.getString("GCMSenderId"));
        // The installation records the signed-in user's id and username.
        assertEquals(user.getObjectId(), installation.getString("userID"));
        assertEquals(user.getUsername(), installation.getString("username"));
    }

    @Test
    public void pinTapSelectsItFillsTheInfoPanelAndOpensTheQuestion() throws Exception {
        ParseUser user = signUp(true);
        String first = unique("First?"), second = unique("Second?");
        question(user, first, LAT, LNG, false);
        final ParseObject secondQuestion = question(user, second, LAT, LNG + 0.1, false);
        final Home home = homeWithPin(second);
        final GoogleMap map = map(home);
        final Marker firstPin = marker(map, first), secondPin = marker(map, second);
        final View info = home.findViewById(R.id.hInfoLayout);

        // A tap is simulated by calling directly the listener that Home registered on the stub
        // map.
        map.onMarkerClickListener.onMarkerClick(firstPin);
        // The panel appears only once the question's data has loaded, so its visibility is polled.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return info.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(R.drawable.map_pin_selected, firstPin.icon.resourceId);
        assertEquals(user.getUsername(), text(info, R.id.infoUsernameTxt));
        assertEquals(first, text(info, R.id.infoQuestionTxt));
        // The comment count goes through Configs.roundThousandsIntoK, so a value in the thousands
        // reads as "1.2K", while the view count of 7 prints as it is.
        assertEquals("1.2K", text(info, R.id.infoCommentsTxt));
        assertEquals("7", text(info, R.id.infoViewstxt));
        waitFor(hasImage(home.findViewById(R.id.infoAvatarimg)));

        // Selecting the second pin must swap the icons: the new pin turns to map_pin_selected and
        // the previous one goes back to map_pin.
        map.onMarkerClickListener.onMarkerClick(secondPin);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return secondPin.icon.resourceId == R.drawable.map_pin_selected && info.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(R.drawable.map_pin, firstPin.icon.resourceId);
        // The View Question button opens QuestionDetails for the currently selected pin's
        // question, which is now the second one.
        Intent details = opens(click(home, R.id.infoViewQuestionButt), QuestionDetails.class);
        assertEquals(secondQuestion.getObjectId(), details.getStringExtra("objectID"));

        click(home, R.id.infoCloseButt);
        // Close sets the panel to INVISIBLE, which hides it but keeps its layout space.
        assertEquals(View.INVISIBLE, info.getVisibility());

        // With the question deleted on the server, tapping its pin again must leave the panel
        // hidden. settle() lets the background work run out before the check.
        secondQuestion.delete();
        map.onMarkerClickListener.onMarkerClick(secondPin);
        settle();
        assertEquals(View.INVISIBLE, info.getVisibility());
    }

    @Test
    public void mapTypeLocateTabsAvatarAndBannerAlsoBeforeTheMapIsReady() throws Exception {
        ParseUser user = signUp(false);
        final String text = unique("Controls?");
        question(user, text, LAT, LNG, false);
        final Home home = homeWithPin(text);
        final GoogleMap map = map(home);

        // Nulling mapView reproduces the state before onMapReady. In this layout the map-type
        // button is bBackButt and the locate button is aqSubmitButt, and these clicks and a new
        // query must not throw while the map is missing.
        home.mapView = null;
        click(home, R.id.bBackButt);
        click(home, R.id.aqSubmitButt);
        home.queryQuestions();
        waitFor(loaded());
        // With the pins cleared, onMapReady on the same map must draw the pin again from the
        // questions already loaded.
        map.markers.clear();
        home.onMapReady(map);
        assertNotNull(marker(map, text));

        // Each press toggles the map between satellite and normal.
        click(home, R.id.bBackButt);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mapType);
        click(home, R.id.bBackButt);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.mapType);

        // Clearing the camera target shows that the locate button moves it back to the fix, this
        // time at zoom 10 rather than the 8 of the first load.
        map.cameraTarget = null;
        click(home, R.id.aqSubmitButt);
        assertEquals(LAT, map.cameraTarget.latitude, 1e-9);
        assertEquals(10, map.zoom, 0);

        opens(click(home, R.id.tab_two), QuestionsList.class);
        opens(click(home, R.id.tab_three), AskQuestion.class);
        opens(click(home, R.id.tab_four), ActivityScreen.class);
        opens(click(home, R.id.tabAccountImg), Account.class);
        // The banner must have had a request passed to its loadAd.
        assertNotNull(((AdView) home.findViewById(R.id.admobBanner)).lastRequest);
    }

    @Test
    public void withoutLastFixOneUpdateIsAskedWhileShownAndANullFixOrNoProviderShowsTheLocationBar() throws Exception {
        ParseUser user = signUp(false);
        question(user, unique("Update?"), LAT, LNG, false);
        // Fine location is granted and no fix was set beforehand, so setup() leaves Home waiting
        // for a location update.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class, new Intent()).setup();
        final Home home = controller.get();
        // Home listens only while it is shown: stop() unregisters it and start() registers it
        // again.
        assertTrue(locationManager().getLocationUpdateListeners().contains(home));
        controller.stop();
        assertFalse(locationManager().getLocationUpdateListeners().contains(home));
        controller.start();
        assertTrue(locationManager().getLocationUpdateListeners().contains(home));

        // The first fix that arrives centres the map at zoom 8, and afterwards Home is no longer
        // listening, so one update is all it takes.
        locationManager().simulateLocation(fix(LAT + 1, LNG));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return map(home).zoom == 8;
            }
        });
        assertEquals(LAT + 1, map(home).cameraTarget.latitude, 1e-9);
        assertFalse(locationManager().getLocationUpdateListeners().contains(home));

        // A null fix is treated as no location: it shows the location-services bar, whose settings
        // button opens the application settings screen.
        home.onLocationChanged((Location) null);
        View bar = home.findViewById(R.id.locServiceLayout);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(android.provider.Settings.ACTION_APPLICATION_SETTINGS, shadowOf(click(home, R.id.enterSettingsButt)).getNextStartedActivity().getAction());
        click(home, R.id.dismissLocServiceButt);
        assertEquals(View.INVISIBLE, bar.getVisibility());

        // With the location provider disabled, simply restarting Home shows the bar again, without
        // any fix arriving.
        locationManager().setLocationEnabled(false);
        controller.stop().start();
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void withoutPermissionItAsksAndLoadsFromTheDefaultLocation() throws Exception {
        ParseUser user = signUp(false);
        String text = unique("Default?");
        question(user, text, Configs.DEFAULT_LOCATION.latitude, Configs.DEFAULT_LOCATION.longitude, false);
        Home home = start(Home.class, new Intent());
        // Without a granted permission, Home requests fine location and still loads questions
        // around Configs.DEFAULT_LOCATION.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);

        waitForPin(home, text);
        // This test has no geocoder shadow, and the pin's snippet reads "N/A".
        assertEquals("N/A", marker(map(home), text).snippet);
        assertEquals(Configs.DEFAULT_LOCATION.latitude, map(home).cameraTarget.latitude, 1e-9);
        // The bar stays hidden here, so a missing permission is not handled the way a disabled
        // provider is.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.locServiceLayout).getVisibility());
    }
}
