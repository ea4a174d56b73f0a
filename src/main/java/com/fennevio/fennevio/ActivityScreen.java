/*
 * Lists the signed-in user's activity records newest first, each with its text, a relative
 * creation time and the other user's avatar. queryActivity runs once from onCreate and again after
 * each successful long-tap delete. Each successful run replaces activityArray and sets a fresh
 * adapter and listeners over it. A tap fetches the other user and opens their profile; a long tap
 * deletes the record.
 */
package com.fennevio.fennevio;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.List;

public class ActivityScreen extends AppCompatActivity {
    /**
     * Rows from the last successful query; the adapter and both list listeners read it by
     * position.
     */
    List<ParseObject> activityArray;
    /**
     * The account tab is the user's avatar image rather than a button, and tapping it opens
     * Account.
     */
    ImageView tabAccountImg;

    /**
     * The list loads only here, so returning to an existing instance of this screen shows the rows
     * from its last query.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen);
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();
        
        tabAccountImg = (ImageView) findViewById(R.id.tabAccountImg);
        TextView titleTxt = (TextView) findViewById(R.id.actTitleTxt);
        titleTxt.setTypeface(Configs.titBlack);
        
        Configs.getParseImage(tabAccountImg, ParseUser.getCurrentUser(), Configs.USER_AVATAR);

        // Three tabs are buttons; the account tab is the avatar image bound below.
        Button tab_one = (Button) findViewById(R.id.tab_one);
        Button tab_two = (Button) findViewById(R.id.tab_two);
        Button tab_three = (Button) findViewById(R.id.tab_three);
        
        tab_one.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(ActivityScreen.this, Home.class));
            }
        });

        tab_two.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(ActivityScreen.this, QuestionsList.class));
            }
        });

        tab_three.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(ActivityScreen.this, AskQuestion.class));
            }
        });
        
        tabAccountImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(ActivityScreen.this, Account.class));
            }
        });
        
        queryActivity();
    }
    
    /**
     * Finds activity rows whose current-user pointer is the signed-in user, newest first. It shows
     * a progress dialog until the callback hides it, on success or on failure.
     */
    void queryActivity() {
        Configs.showPD("Please wait", ActivityScreen.this);
        
        ParseQuery query = ParseQuery.getQuery(Configs.ACTIVITY_CLASS_NAME);
        query.whereEqualTo(Configs.ACTIVITY_CURRENT_USER, ParseUser.getCurrentUser());
        // Newest first, so the latest activity is at the top.
        query.orderByDescending(Configs.ACTIVITY_CREATED_AT);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException error) {
                if (error == null) {
                    activityArray = objects;
                    Configs.hidePD();

                    ListView aList = (ListView) findViewById(R.id.actActivityListView);

                    // Rows, count and items all come from activityArray; the constructor keeps
                    // only the context.
                    class ListAdapter extends BaseAdapter {
                        private Context context;

                        public ListAdapter(Context context, List<ParseObject> objects) {
                            this.context = context;
                        }

                        @Override
                        public View getView(int position, View cell, ViewGroup parent) {
                            // A recycled cell is reused; otherwise a cell_activity view is
                            // inflated without a parent.
                            if (cell == null)
                                cell = ((LayoutInflater) this.context.getSystemService(this.context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cell_activity, null);

                            final View finalCell = cell;

                            final ParseObject actObj = activityArray.get(position);
                            // The tag lets the fetch callback skip a cell that has since been
                            // reused for another row.
                            cell.setTag(actObj);
                            ParseObject userPointer = actObj.getParseObject(Configs.ACTIVITY_OTHER_USER);

                            // The text, date and avatar are set only after the other user's fetch
                            // ends.
                            userPointer.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                                public void done(ParseObject userPointer, ParseException e) {
                                    // A cell recycled for another row before this fetch ended is left to that row.
                                    if (finalCell.getTag() != actObj) return;

                                    TextView actTxt = (TextView) finalCell.findViewById(R.id.cactTextTxt);
                                    actTxt.setText(actObj.getString(Configs.ACTIVITY_TEXT));
                                    
                                    TextView dateTxt = (TextView) finalCell.findViewById(R.id.cactDateTxt);
                                    // The record's creation time is shown as relative text by
                                    // Configs.timeAgoSinceDate.
                                    dateTxt.setText(Configs.timeAgoSinceDate(actObj.getCreatedAt()));

                                    ImageView anImage = (ImageView) finalCell.findViewById(R.id.cactAvatarImg);
                                    // Without the other user (e.g. the fetch failed) there is no avatar.
                                    if (e == null) Configs.getParseImage(anImage, userPointer, Configs.USER_AVATAR);
                                }
                            });
                            
                            return cell;
                        }

                        @Override
                        public int getCount() {
                            return activityArray.size();
                        }

                        @Override
                        public Object getItem(int position) {
                            return activityArray.get(position);
                        }

                        @Override
                        public long getItemId(int position) {
                            return position;
                        }
                    }

                    // Each successful query sets a new adapter and new listeners, replacing the
                    // previous ones.
                    aList.setAdapter(new ListAdapter(ActivityScreen.this, activityArray));

                    aList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            final ParseObject actObj = activityArray.get(position);
                            
                            final ParseObject userPointer = actObj.getParseObject(Configs.ACTIVITY_OTHER_USER);

                            // The other user is fetched before the profile opens, and its object
                            // id goes under the "userID" key; a failed fetch is shown instead.
                            userPointer.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                                public void done(ParseObject userPointer, ParseException e) {
                                    if (e == null) {
                                        Intent i = new Intent(ActivityScreen.this, OtherUserProfile.class);
                                        Bundle extras = new Bundle();
                                        extras.putString("userID", userPointer.getObjectId());
                                        i.putExtras(extras);
                                        startActivity(i);
                                    } else {
                                        Configs.simpleAlert(e.getMessage(), ActivityScreen.this);
                                    }
                                }
                            });
                        }
                    });
                    
                    // A long tap deletes the activity record. On success the query runs again, so
                    // the row disappears; on failure the message is shown and the list is left as
                    // it was.
                    aList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id) {
                            final ParseObject actObj = activityArray.get(pos);

                            Configs.showPD("Deleting activity...", ActivityScreen.this);
                            
                            actObj.deleteInBackground(new DeleteCallback() {
                                public void done(ParseException error) {
                                    if (error == null) {
                                        Configs.hidePD();
                                        queryActivity();
                                    } else {
                                        Configs.simpleAlert(error.getMessage(), ActivityScreen.this);
                                        Configs.hidePD();
                                    }
                                }
                            });
                            
                            // Returning true consumes the long press, so the item tap does not
                            // also open a profile.
                            return true;
                        }
                    });
                }
                else {
                    // On query failure the message is shown and any earlier list stays in place.
                    Configs.simpleAlert(error.getMessage(), ActivityScreen.this);
                    Configs.hidePD();
                }
            }
        });
    }
}
