/*
 * Sets up the Parse client when the app process starts and gathers what every screen shares:
 * backend class and field names, fonts, the fallback map point, the helper-tier texts, and small
 * dialog and formatting helpers. Parse.initialize runs in onCreate, before any activity, so
 * screens can query at once. showPD and hidePD pair up through the static pd slot. Each screen
 * shows the dialog before a background call and hides it in the callback, and the tests read the
 * same slot to tell when loading has ended.
 */
package com.fennevio.fennevio;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.parse.GetDataCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.text.DecimalFormat;
import java.util.Date;

/**
 * The app's Application class: it connects Parse and holds the constants and helpers the screens share.
 */
public class Configs extends Application {

    public static final String MAIN_COLOR = "#009688";
    // Where the map and the distances start when no location fix is known
    public static final LatLng DEFAULT_LOCATION = new LatLng(48.8566, 2.3522);

    // One description per helper tier, matching the drawables b_level0 to b_level3
    public static final String[] badgesDescriptionArray = {
            "Newcomer: 0 to 2 thanks",
            "Helper: 3 to 5 thanks",
            "Good helper: 6 to 9 thanks",
            "Super helper: 10 thanks or more"
    };

    /**
     * Built once when the class loads, from system font families, and reused by every screen's
     * setTypeface calls.
     */
    public static final Typeface titBlack = Typeface.create("sans-serif-black", Typeface.NORMAL);
    public static final Typeface titSemibold = Typeface.create("sans-serif-medium", Typeface.NORMAL);
    public static final Typeface titRegular = Typeface.create("sans-serif", Typeface.NORMAL);

    // _User
    public static final String USER_USERNAME = "username";
    public static final String USER_AVATAR = "avatar";

    // Questions
    public static final String QUESTIONS_CLASS_NAME = "Questions";
    public static final String QUESTIONS_QUESTION = "question";
    public static final String QUESTIONS_USER_POINTER = "userPointer";
    public static final String QUESTIONS_LOCATION = "location";
    public static final String QUESTIONS_IMAGE = "image";
    public static final String QUESTIONS_IS_REPORTED = "isReported";
    public static final String QUESTIONS_COMMENTS = "comments";
    public static final String QUESTIONS_VIEWS = "views";
    /**
     * Holds the object ids of the users who favorited the question.
     */
    public static final String QUESTIONS_FAVORITED_BY = "favoritedBy";

    // Comments
    public static final String COMMENTS_CLASS_NAME = "Comments";
    public static final String COMMENTS_USER_POINTER = "userPointer";
    public static final String COMMENTS_IMAGE = "image";
    /**
     * The list of those who thanked the comment; the account screen totals its sizes as the user's
     * thanks, as the account tests show.
     */
    public static final String COMMENTS_THANKED_BY = "thankedBy";

    // Activity
    public static final String ACTIVITY_CLASS_NAME = "Activity";
    public static final String ACTIVITY_CURRENT_USER = "currentUser";
    public static final String ACTIVITY_OTHER_USER = "otherUser";
    public static final String ACTIVITY_TEXT = "text";
    /**
     * createdAt is Parse's own creation timestamp, not a field the app sets.
     */
    public static final String ACTIVITY_CREATED_AT = "createdAt";

    /**
     * Holds only the dialog made by the latest showPD; hidePD dismisses that one, and
     * BackendTest's loaded and newAlert inspect it.
     */
    static ProgressDialog pd;

    @Override
    public void onCreate() {
        super.onCreate();
        // The app id, client key and server address are read from string resources.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
        // A visitor gets a user with no username until they log in or sign up
        ParseUser.enableAutomaticUser();
    }

    // Loads the ParseFile under this key into the view; with no file the view keeps its image
    public static void getParseImage(final ImageView imgView, ParseObject parseObj, String key) {
        ParseFile fileObject = parseObj.getParseFile(key);
        if (fileObject == null) return;
        // The download runs in the background, and the bitmap is set in the callback, which Parse
        // delivers on the main looper.
        fileObject.getDataInBackground(new GetDataCallback() {
            public void done(byte[] data, ParseException error) {
                // A failed download leaves the view unchanged and shows no alert.
                if (error == null) {
                    Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                    // decodeByteArray returns null for bytes that are not an image, and the view
                    // then keeps its current image.
                    if (bmp != null) imgView.setImageBitmap(bmp);
                }
            }
        });
    }

    public static void showPD(String message, Context context) {
        // Each call makes a new dialog bound to the given screen and overwrites pd.
        pd = new ProgressDialog(context);
        pd.setMessage(message);
        pd.setIndeterminate(false);
        // Not cancelable, so the dialog stays up until hidePD runs from the callback.
        pd.setCancelable(false);
        pd.show();
    }

    public static void hidePD() {
        pd.dismiss();
    }

    public static void simpleAlert(String mess, Context context) {
        // The OK button has no listener, so it only closes the alert.
        new AlertDialog.Builder(context)
                .setMessage(mess)
                .setTitle(R.string.app_name)
                .setPositiveButton("OK", null)
                .setIcon(R.drawable.logo)
                .show();
    }

    // 6 gives "6", 2.5 gives "2.5", 1500 gives "1.5K"
    public static String roundThousandsIntoK(float number) {
        // The "#.#" pattern keeps at most one decimal and drops a zero decimal. For example, 1200
        // becomes 1200 / 1000 = 1.2 and gives "1.2K", 1000 gives "1K", and 999 stays "999".
        DecimalFormat format = new DecimalFormat("#.#");
        if (number >= 1000) return format.format(number / 1000) + "K";
        return format.format(number);
    }

    public static String timeAgoSinceDate(Date date) {
        // Integer division floors every unit: 59 s gives "Just now", 119 s gives "1 min ago", 7200
        // s gives "2 h ago" and 90000 s gives "1 days ago". A date in the future gives a negative
        // count and also "Just now".
        long seconds = (new Date().getTime() - date.getTime()) / 1000;
        if (seconds < 60) return "Just now";
        if (seconds < 3600) return seconds / 60 + " min ago";
        if (seconds < 86400) return seconds / 3600 + " h ago";
        return seconds / 86400 + " days ago";
    }
}
