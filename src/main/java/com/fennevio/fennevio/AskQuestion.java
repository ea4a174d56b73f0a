/*
 * Creates one question record from the typed text, saves it to Parse, then closes the screen. A
 * tap on the submit button builds the record with the current user as author. Its location comes
 * from the device's last known fix when the fine-location permission is already granted, and from
 * Configs.DEFAULT_LOCATION otherwise. Its counters start at zero. The progress dialog shown before
 * the save is hidden in the save callback, which then either finishes the activity or shows the
 * error.
 */
package com.fennevio.fennevio;

import android.content.pm.ActivityInfo;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;

/**
 * Asks a new question, pinned where the user is (or at the default location), then closes.
 */
public class AskQuestion extends AppCompatActivity {
    /**
     * This screen only reads the permission's current state, once per tap; it never requests it.
     */
    MarshMallowPermission mmp = new MarshMallowPermission(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ask_question);
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();

        final EditText questionTxt = (EditText) findViewById(R.id.aqQuestionTxt);
        questionTxt.setTypeface(Configs.titRegular);

        Button submitButt = (Button) findViewById(R.id.aqSubmitButt);
        submitButt.setTypeface(Configs.titSemibold);
        submitButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set first so that every path below that finds no fix still saves a usable
                // location.
                ParseGeoPoint geoPoint = new ParseGeoPoint(Configs.DEFAULT_LOCATION.latitude, Configs.DEFAULT_LOCATION.longitude);
                if (mmp.checkPermissionForLocation()) {
                    LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                    // With enabledOnly set to true, this returns null when no provider is on, and
                    // the default point stays.
                    String provider = locationManager.getBestProvider(new Criteria(), true);
                    // A provider with no fix yet returns null, which also leaves the default point
                    // in place.
                    Location location = provider == null ? null : locationManager.getLastKnownLocation(provider);
                    if (location != null) geoPoint = new ParseGeoPoint(location.getLatitude(), location.getLongitude());
                }

                ParseObject qObj = new ParseObject(Configs.QUESTIONS_CLASS_NAME);
                qObj.put(Configs.QUESTIONS_QUESTION, questionTxt.getText().toString());
                qObj.put(Configs.QUESTIONS_USER_POINTER, ParseUser.getCurrentUser());
                qObj.put(Configs.QUESTIONS_LOCATION, geoPoint);
                // QuestionsList shows only questions whose flag equals false, so the flag is set
                // explicitly rather than left unset.
                qObj.put(Configs.QUESTIONS_IS_REPORTED, false);
                qObj.put(Configs.QUESTIONS_COMMENTS, 0);
                qObj.put(Configs.QUESTIONS_VIEWS, 0);
                // Starts as an empty list; favorites are kept in it as user object ids, as the
                // account tests show.
                qObj.put(Configs.QUESTIONS_FAVORITED_BY, new ArrayList<String>());

                Configs.showPD("Please wait", AskQuestion.this);
                qObj.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException error) {
                        Configs.hidePD();
                        // On failure the screen stays open with the question still typed, so the
                        // user can try again.
                        if (error == null) finish();
                        else Configs.simpleAlert(error.getMessage(), AskQuestion.this);
                    }
                });
            }
        });
    }
}
