/*
 * Walks through the screens that Home and the account screens open: Intro sign-up, log-in and its
 * error alert, QuestionsList ordering and filtering, AskQuestion saving, QuestionDetails with its
 * image, OtherUserProfile, and SettingsScreen. Each test signs up its own user and makes uniquely
 * named data, starts one screen and drives its views by id. It then either polls with waitFor for
 * the background work to finish or checks the Intent the screen opened. The finishing and intro
 * helpers are shared by the Intro tests and AskQuestion.
 */
package com.fennevio.fennevio;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.view.View;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens that Home, Account and ActivityScreen open. */
public class ScreensTest extends BackendTest {

    /**
     * Wraps the check as a Callable so that waitFor can poll it, because these screens finish only
     * after their server call returns.
     */
    static Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    /**
     * Fills both fields before clicking, because the chosen button reads them; the button id picks
     * sign-up or log-in.
     */
    static Intro intro(String username, String password, int button) {
        Intro intro = start(Intro.class, new Intent());
        ((EditText) intro.findViewById(R.id.inUsernameTxt)).setText(username);
        ((EditText) intro.findViewById(R.id.inPasswordTxt)).setText(password);
        click(intro, button);
        return intro;
    }

    @Test
    public void introSignsUpThenLogsInAndCloses() throws Exception {
        String username = unique("new");
        waitFor(finishing(intro(username, "pass", R.id.inSignUpButt)));
        // The id is kept to prove that logging in again returns the same account rather than a new
        // one.
        String id = ParseUser.getCurrentUser().getObjectId();
        assertEquals(username, ParseUser.getCurrentUser().getUsername());

        // Logging out first makes the login path start with no session.
        ParseUser.logOut();
        waitFor(finishing(intro(username, "pass", R.id.inLoginButt)));
        assertEquals(id, ParseUser.getCurrentUser().getObjectId());
    }

    @Test
    public void introShowsAServerErrorInAnAlert() throws Exception {
        ParseUser user = signUp(false);
        ParseUser.logOut();
        Callable<Boolean> alert = newAlert();
        Intro intro = intro(user.getUsername(), "wrong", R.id.inLoginButt);
        waitFor(alert);
        // The alert shows the server's own error text, and the screen stays open for another
        // attempt.
        assertEquals("Invalid username/password.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(intro.isFinishing());
    }

    @Test
    public void questionsListShowsUnreportedNewestFirstAndOpensOne() throws Exception {
        ParseUser user = signUp(false);
        String older = unique("Older?"), newer = unique("Newer?"), reported = unique("Reported?");
        // Questions are saved in this order, so the newer one has the later creation time, while
        // the reported one must be filtered out.
        question(user, older, 1, 1, false);
        ParseObject newest = question(user, newer, 1, 1, false);
        question(user, reported, 1, 1, true);

        QuestionsList screen = start(QuestionsList.class, new Intent());
        final ListView list = (ListView) screen.findViewById(R.id.qlQuestionsListView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        List<Object> rows = new ArrayList<Object>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(list.getAdapter().getItem(i));
        // indexOf compares with String.equals, so these checks pass only if the adapter's items
        // are the question texts themselves.
        assertEquals(0, rows.indexOf(newer));
        assertEquals(1, rows.indexOf(older));
        assertFalse(rows.contains(reported));

        // Row 0 is the newest question, so clicking it must open QuestionDetails with that
        // question's id.
        list.performItemClick(null, 0, 0);
        assertEquals(newest.getObjectId(), opens(screen, QuestionDetails.class).getStringExtra("objectID"));
    }

    @Test
    public void askQuestionSavesItAtTheLastFixAndCloses() throws Exception {
        ParseUser user = signUp(false);
        // The fix is set before the screen starts, and the saved question must carry its latitude.
        locatedAt(12, 34);
        String text = unique("Asked?");
        AskQuestion ask = start(AskQuestion.class, new Intent());
        ((EditText) ask.findViewById(R.id.aqQuestionTxt)).setText(text);
        click(ask, R.id.aqSubmitButt);
        waitFor(finishing(ask));

        ParseObject saved = ParseQuery.getQuery(Configs.QUESTIONS_CLASS_NAME).whereEqualTo(Configs.QUESTIONS_QUESTION, text).getFirst();
        assertEquals(user.getObjectId(), saved.getParseObject(Configs.QUESTIONS_USER_POINTER).getObjectId());
        assertEquals(12, saved.getParseGeoPoint(Configs.QUESTIONS_LOCATION).getLatitude(), 1e-9);
        assertFalse(saved.getBoolean(Configs.QUESTIONS_IS_REPORTED));
        assertEquals(0, saved.getInt(Configs.QUESTIONS_COMMENTS) + saved.getInt(Configs.QUESTIONS_VIEWS));
        // A new question starts unreported, with zero counts and an empty favorited-by list.
        assertTrue(saved.getList(Configs.QUESTIONS_FAVORITED_BY).isEmpty());
    }

    @Test
    public void questionDetailsShowsTheQuestionAndOpensItsImage() throws Exception {
        ParseUser user = signUp(false);
        String text = unique("With image?");
        ParseObject qObj = question(user, text, 1, 1, false);
        qObj.put(Configs.QUESTIONS_IMAGE, image());
        qObj.save();

        QuestionDetails details = start(QuestionDetails.class, new Intent().putExtra("objectID", qObj.getObjectId()));
        // Texts are read from the decor view, because text() takes a View and looks the ids up
        // below it.
        View screen = details.getWindow().getDecorView();
        waitFor(hasText(screen, R.id.qdQuestionTxt));
        assertEquals(text, text(screen, R.id.qdQuestionTxt));
        assertEquals(user.getUsername(), text(screen, R.id.qdUsernameTxt));
        waitFor(hasImage(details.findViewById(R.id.qdImage)));

        Intent preview = opens(click(details, R.id.qdImage), ImagePreview.class);
        assertEquals(qObj.getObjectId(), preview.getStringExtra("objectID"));
        // The extra defaults to false in this check, so a missing extra fails it.
        assertTrue(preview.getBooleanExtra("isQuestionImage", false));
    }

    @Test
    public void otherUserProfileShowsUsernameAndAvatar() throws Exception {
        // Signs up the profile's owner first and then a second user, so the profile is viewed by
        // someone other than its owner.
        ParseUser other = signUp(true);
        signUp(false);
        OtherUserProfile profile = start(OtherUserProfile.class, new Intent().putExtra("userID", other.getObjectId()));
        View screen = profile.getWindow().getDecorView();
        waitFor(hasText(screen, R.id.oupUsernameTxt));
        assertEquals(other.getUsername(), text(screen, R.id.oupUsernameTxt));
        waitFor(hasImage(profile.findViewById(R.id.oupAvatarImg)));
    }

    @Test
    public void settingsOpensBadgesAndLogsOutToHome() throws Exception {
        signUp(false);
        SettingsScreen settings = start(SettingsScreen.class, new Intent());
        opens(click(settings, R.id.setBadgesButt), Badges.class);
        opens(click(settings, R.id.setLogoutButt), Home.class);
        // After logout a current user still exists, but it has no username.
        assertNull(ParseUser.getCurrentUser().getUsername());
    }
}
