/*
 * Shows the username and avatar of the user whose object id arrives in the "userID" extra. The
 * user is fetched in the background behind the shared progress dialog. The callback hides the
 * dialog and then either fills the views or shows the error in an alert.
 */
package com.fennevio.fennevio;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

/**
 * Another user's profile, by the extra "userID": username and avatar.
 */
public class OtherUserProfile extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_user_profile);
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();

        // Callers must put "userID"; the activity feed's tap passes the other user's object id, as
        // its test shows.
        String userID = getIntent().getExtras().getString("userID");

        Configs.showPD("Please wait", this);
        ParseUser.getQuery().getInBackground(userID, new GetCallback<ParseUser>() {
            @Override
            public void done(ParseUser user, ParseException error) {
                Configs.hidePD();
                if (error == null) {
                    TextView uTxt = (TextView) findViewById(R.id.oupUsernameTxt);
                    uTxt.setTypeface(Configs.titSemibold);
                    uTxt.setText(user.getString(Configs.USER_USERNAME));

                    ImageView avImg = (ImageView) findViewById(R.id.oupAvatarImg);
                    // With no avatar file, the layout's image stays in place.
                    Configs.getParseImage(avImg, user, Configs.USER_AVATAR);
                } else {
                    // An id with no matching user, such as a deleted one, ends here with the
                    // backend's message.
                    Configs.simpleAlert(error.getMessage(), OtherUserProfile.this);
                }
            }
        });
    }
}
