/*
 * Shows the signed-in user's profile: username, avatar, a thank-you total and helper badge summed
 * from the user's comments, and a list of non-reported questions ordered by distance from the
 * device. Two radio buttons switch the list between the user's own questions and the ones they
 * favorited, and isMyQuestions carries that mode into queryQuestions, the cell adapter and the
 * long-tap handler. onStart resets the mode to own questions. With permission, it then looks up a
 * fix through getCurrentLocation and onLocationChanged before querying. Without permission, it
 * queries at once. queryQuestions falls back to Configs.DEFAULT_LOCATION whenever no fix is held.
 * A long tap deletes an own question or removes the user from a favorite, then runs the query
 * again.
 */
package com.fennevio.fennevio;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.List;

public class Account extends AppCompatActivity implements LocationListener {
    /**
     * Wraps the runtime location-permission check and request for this activity; onStart uses it
     * to choose between waiting for a fix and querying straight away.
     */
    MarshMallowPermission mmp = new MarshMallowPermission(this);
    
    RadioButton myQuestionsRB, favoritesRB;
    /**
     * Rows from the last successful queryQuestions; the adapter, the tap handler and the long-tap
     * handler all index into it by list position, so it is replaced only when a new result
     * arrives.
     */
    List<ParseObject> questionsArray;
    TextView infoForListViewTxt;
    /**
     * true lists the user's own questions and false their favorites; the same flag picks delete
     * versus unfavorite on a long tap and logo versus author avatar in each cell.
     */
    boolean isMyQuestions = true;
    
    /**
     * Origin for the near query and for each cell's distance; it stays null until a fix arrives or
     * queryQuestions stores the default location, and it keeps its value across later onStart
     * calls.
     */
    Location currentLocation;
    /**
     * Assigned only in getCurrentLocation, which is why onStop checks it for null: without
     * location permission it is never set.
     */
    LocationManager locationManager;
    
    /**
     * Runs on every return to this screen, so the list goes back to own questions and the thanks
     * total is recounted from zero each time; onCreate has already bound the radio buttons and
     * label used here.
     */
    @Override
    protected void onStart() {
        super.onStart();

        isMyQuestions = true;
        myQuestionsRB.setChecked(true);
        myQuestionsRB.setTextColor(Color.parseColor(Configs.MAIN_COLOR));
        favoritesRB.setChecked(false);
        favoritesRB.setTextColor(Color.parseColor("#555555"));

        infoForListViewTxt.setText("Long tap to delete a question");

        // With permission, the list query waits for the location lookup; without it, the
        // permission is requested and the list loads at once from the stored or default location.
        if (mmp.checkPermissionForLocation()) {
            getCurrentLocation();
        }
        else {
            mmp.requestPermissionForLocation();
            queryQuestions();
        }
        
        // USER
        final ParseUser currUser = ParseUser.getCurrentUser();
        TextView uTxt = (TextView) findViewById(R.id.accUsernameTxt);
        uTxt.setTypeface(Configs.titSemibold);
        uTxt.setText(currUser.getString(Configs.USER_USERNAME));
        
        ImageView avImg = (ImageView) findViewById(R.id.accAvatarImg);
        Configs.getParseImage(avImg, currUser, Configs.USER_AVATAR);

        // The bottom tab bar shows the user's avatar as well.
        ImageView tabAccountImg = (ImageView) findViewById(R.id.tabAccountImg);
        Configs.getParseImage(tabAccountImg, ParseUser.getCurrentUser(), Configs.USER_AVATAR);
        
        // A one-element array lets the anonymous callback add to the count; it is new on each
        // onStart, so totals never carry over.
        final int[] thanks = {0};

        // Fetches every comment whose user pointer is the current user; the number of users in
        // each comment's thankedBy list adds to the total.
        ParseQuery query = new ParseQuery(Configs.COMMENTS_CLASS_NAME);
        query.whereEqualTo(Configs.COMMENTS_USER_POINTER, currUser);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException error) {
                if (error == null) {
                    for (int i = 0; i < objects.size(); i++) {
                        ParseObject cObj = objects.get(i);
                        
                        List<String> thankedBy = cObj.getList(Configs.COMMENTS_THANKED_BY);
                        thanks[0] = thanks[0] + thankedBy.size();
                        
                        // The label and badge are rewritten on each pass of the loop, so after the
                        // last comment they show the full total; with no comments, neither view is
                        // touched.
                        TextView thanksTxt = (TextView) findViewById(R.id.accThanksTxt);
                        thanksTxt.setTypeface(Configs.titRegular);
                        thanksTxt.setText(Configs.roundThousandsIntoK(thanks[0]) + " Thank you's");
                        
                        ImageView helperImg = (ImageView) findViewById(R.id.accHelperImg);
                        // Badge thresholds: under 3 thanks gives level 0, 3 to 5 gives level 1, 6
                        // to 9 gives level 2, and 10 or more gives level 3. For example, two
                        // comments thanked 2 and 4 times sum to 6, which gives level 2.
                        if (thanks[0]<3) helperImg.setImageResource(R.drawable.b_level0);
                        else if (thanks[0]>=3 && thanks[0]<6) helperImg.setImageResource(R.drawable.b_level1);
                        else if (thanks[0]>=6 && thanks[0]<10) helperImg.setImageResource(R.drawable.b_level2);
                        else if (thanks[0]>=10) helperImg.setImageResource(R.drawable.b_level3);
                    }
                }
            }
        });
    }
    
    /**
     * Binds views and listeners once; the first list load happens in onStart, which runs after
     * this.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account);
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();
        
        myQuestionsRB = (RadioButton) findViewById(R.id.accmyQuestionsRB);
        myQuestionsRB.setTypeface(Configs.titSemibold);

        favoritesRB = (RadioButton) findViewById(R.id.accFavoritesRB);
        favoritesRB.setTypeface(Configs.titSemibold);
        
        infoForListViewTxt = (TextView) findViewById(R.id.accInfoForListViewTxt);
        
        // Each tab button opens another screen with a plain intent; this screen is the fourth tab.
        Button tab_one = (Button) findViewById(R.id.tab_one);
        Button tab_two = (Button) findViewById(R.id.tab_two);
        Button tab_three = (Button) findViewById(R.id.tab_three);
        Button tab_four = (Button) findViewById(R.id.tab_four);

        tab_one.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(Account.this, Home.class));
            }
        });

        tab_two.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(Account.this, QuestionsList.class));
            }
        });

        tab_three.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(Account.this, AskQuestion.class));
            }
        });

        tab_four.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(Account.this, ActivityScreen.class));
            }
        });
        
        // Each radio button checks itself, unchecks and greys the other by hand, sets the mode and
        // hint text, and then runs the query again in that mode.
        myQuestionsRB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myQuestionsRB.setChecked(true);
                myQuestionsRB.setTextColor(Color.parseColor(Configs.MAIN_COLOR));

                favoritesRB.setChecked(false);
                favoritesRB.setTextColor(Color.parseColor("#555555"));
                
                isMyQuestions = true;
                infoForListViewTxt.setText("Long tap to delete a question");
                queryQuestions();
            }
        });

        favoritesRB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                favoritesRB.setChecked(true);
                favoritesRB.setTextColor(Color.parseColor(Configs.MAIN_COLOR));

                myQuestionsRB.setChecked(false);
                myQuestionsRB.setTextColor(Color.parseColor("#555555"));
                
                isMyQuestions = false;
                infoForListViewTxt.setText("Long tap to remove a favorite");
                queryQuestions();
            }
        });
        
        Button settButt = (Button) findViewById(R.id.accSettingsButt);
        settButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Account.this, SettingsScreen.class));
            }
        });
    }
    
    /**
     * Chooses the best enabled provider for a fine, low-power fix that needs no altitude or
     * bearing. It then uses that provider's last known location, or waits for a single update.
     */
    protected void getCurrentLocation() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Passing true restricts the choice to providers that are currently enabled.
        String provider = locationManager.getBestProvider(criteria, true);
        
        // The location calls below require one of the two location permissions; if neither is
        // granted, this path leaves the list unqueried.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // With every location service off there is no provider: it goes as a null fix does.
            if (provider == null) {
                onLocationChanged((Location) null);
                return;
            }
            // A cached fix lets the list load at once without waiting for an update.
            currentLocation = locationManager.getLastKnownLocation(provider);

            // Updates are asked for every 1000 ms with no minimum distance, and onLocationChanged
            // stops them after the first fix, as does onStop before onStart asks again.
            if (currentLocation != null) queryQuestions();
            else locationManager.requestLocationUpdates(provider, 1000, 0, this);
        }
    }
    
    
    /**
     * Stops any pending update when the screen leaves view, so a late fix does not trigger a query
     * on a hidden screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (locationManager != null) locationManager.removeUpdates(this);
    }

    /**
     * Receives the first update requested in getCurrentLocation, and also the direct null call
     * made when there is no provider. It queries from the fix, or from Configs.DEFAULT_LOCATION
     * when the fix is null.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager.removeUpdates(this);
            currentLocation = location;
            
            if (currentLocation != null) queryQuestions();
            else {
                currentLocation = new Location("provider");
                currentLocation.setLatitude(Configs.DEFAULT_LOCATION.latitude);
                currentLocation.setLongitude(Configs.DEFAULT_LOCATION.longitude);
                queryQuestions();
            }
        }
    }
    
    /**
     * Provider status and enable/disable events are ignored; only a fix matters here.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {}

    @Override
    public void onProviderEnabled(String s) {}

    @Override
    public void onProviderDisabled(String s) {}
    
    /**
     * Queries questions near currentLocation that are not reported, limited to the user's own or
     * to those whose favoritedBy field matches the user's object id. On success it installs a
     * fresh adapter and listeners over the result.
     */
    void queryQuestions() {
        // The default point is stored in currentLocation, not just used, so cell distances are
        // measured from the same point as the query.
        if (currentLocation == null) {
            currentLocation = new Location("provider");
            currentLocation.setLatitude(Configs.DEFAULT_LOCATION.latitude);
            currentLocation.setLongitude(Configs.DEFAULT_LOCATION.longitude);
        }

        Log.i("log-", "LATITUDE: " + currentLocation.getLatitude());
        
        // The progress dialog is hidden in both branches of the callback.
        Configs.showPD("Please wait", Account.this);
        
        ParseQuery query = ParseQuery.getQuery(Configs.QUESTIONS_CLASS_NAME);
        
        final ParseGeoPoint currLocGP = new ParseGeoPoint(currentLocation.getLatitude(), currentLocation.getLongitude());
        final ParseUser currUser = ParseUser.getCurrentUser();

        // whereNear also sorts results nearest first, which gives the list its order.
        query.whereNear(Configs.QUESTIONS_LOCATION, currLocGP);
        query.whereEqualTo(Configs.QUESTIONS_IS_REPORTED, false);
        
        if (isMyQuestions) {
            query.whereEqualTo(Configs.QUESTIONS_USER_POINTER, currUser);
        }
        else {
            query.whereContains(Configs.QUESTIONS_FAVORITED_BY, currUser.getObjectId());
        }
        
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException error) {
                if (error == null) {
                    questionsArray = objects;
                    Configs.hidePD();

                    ListView aList = (ListView) findViewById(R.id.accQuestionsListView);

                    // Rows, count and items all come from questionsArray; the constructor keeps
                    // only the context.
                    class ListAdapter extends BaseAdapter {
                        private Context context;

                        public ListAdapter(Context context, List<ParseObject> objects) {
                            this.context = context;
                        }

                        @Override
                        public View getView(int position, View cell, ViewGroup parent) {
                            // A recycled cell is reused; otherwise a cell_question view is
                            // inflated without a parent.
                            if (cell == null)
                                cell = ((LayoutInflater) this.context.getSystemService(this.context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cell_question, null);

                            final View finalCell = cell;

                            final ParseObject qObj = questionsArray.get(position);
                            // Tagging the cell with its question lets the fetch callback check
                            // that the cell still shows this row.
                            cell.setTag(qObj);
                            final ParseObject userPointer = qObj.getParseObject(Configs.QUESTIONS_USER_POINTER);

                            // The cell is filled once the question's author fetch ends, so the
                            // username can be read from the pointer.
                            userPointer.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                                public void done(ParseObject userPointer, ParseException e) {
                                    // A cell recycled for another row before this fetch ended is left to that row.
                                    if (finalCell.getTag() != qObj) return;
                                    // DISTANCE
                                    ParseGeoPoint gp = qObj.getParseGeoPoint(Configs.QUESTIONS_LOCATION);
                                    Location gpLocation = new Location("");
                                    gpLocation.setLatitude(gp.getLatitude());
                                    gpLocation.setLongitude(gp.getLongitude());

                                    // distanceTo returns metres, so dividing by 1000 gives
                                    // kilometres; for example, 2500 m becomes 2.5 before
                                    // roundThousandsIntoK formats it.
                                    float distInKm = (currentLocation.distanceTo(gpLocation)) / 1000;
                                    TextView distTxt = (TextView) finalCell.findViewById(R.id.cqDistanceTxt);
                                    distTxt.setTypeface(Configs.titRegular);
                                    distTxt.setText(Configs.roundThousandsIntoK(distInKm) + " Km");

                                    // AVATAR
                                    ImageView avImage = (ImageView) finalCell.findViewById(R.id.cqAvatarImg);
                                    
                                    // In own-questions mode the app logo stands in for the avatar;
                                    // favorites show each author's avatar.
                                    // Without the author (e.g. the fetch failed) there is no avatar or username.
                                    if (isMyQuestions) avImage.setImageResource(R.drawable.logo);
                                    else if (e == null) Configs.getParseImage(avImage, userPointer, Configs.USER_AVATAR);

                                    // USERNAME
                                    TextView uTxt = (TextView) finalCell.findViewById(R.id.cqUsernameTxt);
                                    uTxt.setTypeface(Configs.titRegular);
                                    if (e == null) uTxt.setText(userPointer.getString(Configs.USER_USERNAME));

                                    // QUESTION
                                    TextView qTxt = (TextView) finalCell.findViewById(R.id.cqQuestionTxt);
                                    qTxt.setTypeface(Configs.titRegular);
                                    qTxt.setText(qObj.getString(Configs.QUESTIONS_QUESTION));

                                    // COMMENTS
                                    TextView commTxt = (TextView) finalCell.findViewById(R.id.cqCommentsTxt);
                                    commTxt.setTypeface(Configs.titRegular);
                                    // Comment and view counts are stored integer fields on the
                                    // question, not counted here.
                                    int comments = qObj.getInt(Configs.QUESTIONS_COMMENTS);
                                    commTxt.setText(Configs.roundThousandsIntoK(comments));

                                    // VIEWS
                                    TextView viewsTxt = (TextView) finalCell.findViewById(R.id.cqViewsTxt);
                                    viewsTxt.setTypeface(Configs.titRegular);
                                    int views = qObj.getInt(Configs.QUESTIONS_VIEWS);
                                    viewsTxt.setText(Configs.roundThousandsIntoK(views));
                                }
                            });

                            return cell;
                        }

                        @Override
                        public int getCount() {
                            return questionsArray.size();
                        }

                        @Override
                        public Object getItem(int position) {
                            return questionsArray.get(position);
                        }

                        @Override
                        public long getItemId(int position) {
                            return position;
                        }
                    }

                    // Each successful query sets a new adapter and new listeners, replacing the
                    // previous ones.
                    aList.setAdapter(new ListAdapter(Account.this, questionsArray));

                    // A tap opens the question's details screen, passing its object id under the
                    // "objectID" key.
                    aList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            ParseObject qObj = questionsArray.get(position);

                            Intent i = new Intent(Account.this, QuestionDetails.class);
                            Bundle extras = new Bundle();
                            extras.putString("objectID", qObj.getObjectId());
                            i.putExtras(extras);
                            startActivity(i);
                        }
                    });

                    // In own-questions mode a long tap deletes the question; in favorites mode it
                    // removes the user's id from favoritedBy and saves. Either success runs the
                    // query again so the row disappears.
                    aList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id) {
                            final ParseObject qObj = questionsArray.get(pos);
                            
                            Configs.showPD("Please wait", Account.this);
                            
                            if (isMyQuestions) {
                                qObj.deleteInBackground(new DeleteCallback() {
                                    public void done(ParseException error) {
                                        if (error == null) {
                                            Configs.hidePD();
                                            queryQuestions();
                                        } else {
                                            Configs.simpleAlert(error.getMessage(), Account.this);
                                            Configs.hidePD();
                                        }
                                    }
                                });
                            }
                            else {
                                final ParseUser currUser = ParseUser.getCurrentUser();
                                
                                List<String> favedBy = qObj.getList(Configs.QUESTIONS_FAVORITED_BY);
                                // remove(Object) drops the first matching id; if the id is not
                                // there, the list is saved unchanged.
                                favedBy.remove(currUser.getObjectId());
                                
                                // The edited list is put back under its key before saving.
                                qObj.put(Configs.QUESTIONS_FAVORITED_BY, favedBy);
                                qObj.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e == null) {
                                            Configs.hidePD();
                                            queryQuestions();
                                        } else {
                                            Configs.simpleAlert(e.getMessage(), Account.this);
                                            Configs.hidePD();
                                        }
                                    }
                                });
                            }

                            // Returning true consumes the long press, so the item tap does not
                            // also fire.
                            return true;
                        }
                    });
                }
                else {
                    // On failure the message is shown and any previously shown list stays in
                    // place.
                    Configs.simpleAlert(error.getMessage(), Account.this);
                    Configs.hidePD();}
            }
        });
    }
}
