/*
 * Checks the Account screen against a live backend. It covers the thanks total and helper-tier
 * badge, the list of the user's own questions with distance and counters, the favorites tab and
 * its long-tap removal, alerts for deleted records, and the buttons that open other screens. Every
 * signUp makes the new user current, so each test builds its own users, questions and comments
 * through BackendTest and logs the right user back in when needed. It then starts Account and uses
 * waitFor to poll the main looper until the backend results are drawn.
 */
package com.fennevio.fennevio;

import android.content.Intent;
import android.widget.ListView;
import android.view.View;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

public class AccountTest extends BackendTest {
    /**
     * Questions are placed relative to Configs.DEFAULT_LOCATION; with no location granted, the
     * "1.1 Km" expectation shows distances are measured from this point.
     */
    static final double LAT = Configs.DEFAULT_LOCATION.latitude, LNG = Configs.DEFAULT_LOCATION.longitude;

    /**
     * Saves a comment by author whose thankedBy list holds thanks placeholder names, so the
     * comment's thanks equal that list's size.
     */
    static void comment(ParseUser author, int thanks) throws Exception {
        List<String> thankedBy = new ArrayList<String>();
        for (int i = 0; i < thanks; i++) thankedBy.add("user" + i);
        ParseObject cObj = new ParseObject(Configs.COMMENTS_CLASS_NAME);
        cObj.put(Configs.COMMENTS_USER_POINTER, author);
        cObj.put(Configs.COMMENTS_THANKED_BY, thankedBy);
        cObj.save();
    }

    /** Fills the row's cell as the list would, once its author is fetched. */
    static View row(ListView list, int position) throws Exception {
        View cell = list.getAdapter().getView(position, null, list);
        waitFor(hasText(cell, R.id.cqUsernameTxt));
        return cell;
    }

    @Test
    public void showsUserTotalThanksAndTheHelperTierOfEachBoundary() throws Exception {
        ParseUser user = signUp(true);
        // 2 + 0 + 4 = 6 thanks in total, which puts the first user in the 6 to 9 tier; the zero
        // comment checks that an empty list adds nothing.
        for (int thanks : new int[]{2, 0, 4}) comment(user, thanks);
        Account account = start(Account.class, new Intent());
        waitFor(hasImage(account.findViewById(R.id.accAvatarImg)));
        assertEquals(user.getUsername(), text(account.getWindow().getDecorView(), R.id.accUsernameTxt));

        // Pairs of a thanks count and the expected badge, covering both sides of each tier edge in
        // Configs.badgesDescriptionArray: 2 and 3, 5 and 6, 9 and 10.
        int[][] tiers = {{6, R.drawable.b_level2}, {2, R.drawable.b_level0}, {3, R.drawable.b_level1},
                {5, R.drawable.b_level1}, {9, R.drawable.b_level2}, {10, R.drawable.b_level3}};
        for (int[] tier : tiers) {
            // The 6 case reuses the screen already open for the first user. Every other case signs
            // up a new current user with one comment of that many thanks and starts the screen
            // again.
            if (tier[0] != 6) {
                comment(signUp(false), tier[0]);
                account = start(Account.class, new Intent());
            }
            View screen = account.getWindow().getDecorView();
            waitFor(hasText(screen, R.id.accThanksTxt));
            // The thanks count is shown as the number followed by " Thank you's".
            assertEquals(tier[0] + " Thank you's", text(screen, R.id.accThanksTxt));
            assertEquals(tier[1], drawableOf(account.findViewById(R.id.accHelperImg)));
        }
    }

    @Test
    public void myQuestionsNearestFirstThenTapOpensAndLongTapDeletes() throws Exception {
        ParseUser user = signUp(false);
        String near = unique("Near?"), far = unique("Far?");
        // The far question is saved first, so it comes out second only if the list is ordered by
        // distance rather than by creation.
        question(user, far, LAT + 1, LNG, false);
        ParseObject nearQuestion = question(user, near, LAT + 0.01, LNG, false);
        // A reported question and another user's question must stay out, which is why two rows are
        // expected.
        question(user, unique("Reported?"), LAT, LNG, true);
        question(signUp(false), unique("Not mine?"), LAT, LNG, false);
        // signUp made the last user current, so the owner logs back in with the password that
        // signUp sets.
        ParseUser.logIn(user.getUsername(), "secret");

        Account account = start(Account.class, new Intent());
        ListView list = (ListView) account.findViewById(R.id.accQuestionsListView);
        waitFor(rows(list, 2));
        View cell = row(list, 0);
        assertEquals(near, text(cell, R.id.cqQuestionTxt));
        // 0.01 degree of latitude is about 1.11 km, shown with one decimal.
        assertEquals("1.1 Km", text(cell, R.id.cqDistanceTxt));
        assertEquals(user.getUsername(), text(cell, R.id.cqUsernameTxt));
        // question() stores 1200 comments, which roundThousandsIntoK turns into "1.2K"; the views
        // count is 7.
        assertEquals("1.2K", text(cell, R.id.cqCommentsTxt));
        assertEquals("7", text(cell, R.id.cqViewsTxt));
        // This author has no avatar, so the cell keeps the logo drawable.
        assertEquals(R.drawable.logo, drawableOf(cell.findViewById(R.id.cqAvatarImg)));
        assertEquals(far, text(row(list, 1), R.id.cqQuestionTxt));

        // Row 0 is the near question, so its id must reach QuestionDetails.
        list.performItemClick(null, 0, 0);
        assertEquals(nearQuestion.getObjectId(), opens(account, QuestionDetails.class).getStringExtra("objectID"));

        // A long tap on row 0 deletes the near question from the backend, which leaves one row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        waitFor(rows(list, 1));
        assertEquals(0, ParseQuery.getQuery(Configs.QUESTIONS_CLASS_NAME).whereEqualTo(Configs.QUESTIONS_QUESTION, near).count());
    }

    @Test
    public void favoritesListAuthorsAvatarsAndLongTapRemovesTheUser() throws Exception {
        ParseUser user = signUp(false);
        String favorite = unique("Favorite?");
        ParseUser author = signUp(true);
        // Favorited by the user and by a placeholder entry; the second question lacks the user's
        // id and must stay out of the tab.
        ParseObject favored = question(author, favorite, LAT, LNG, false, "someone", user.getObjectId());
        question(author, unique("Not favorite?"), LAT, LNG, false, "someone");
        ParseUser.logIn(user.getUsername(), "secret");

        Account account = start(Account.class, new Intent());
        ListView list = (ListView) account.findViewById(R.id.accQuestionsListView);
        // The own-questions tab loads first and is empty, since this user asked nothing.
        waitFor(rows(list, 0));
        click(account, R.id.accFavoritesRB);
        waitFor(rows(list, 1));
        View cell = row(list, 0);
        assertEquals(favorite, text(cell, R.id.cqQuestionTxt));
        assertEquals(author.getUsername(), text(cell, R.id.cqUsernameTxt));
        waitFor(hasImage(cell.findViewById(R.id.cqAvatarImg)));

        // The long tap removes only the user's id, so the question survives with the placeholder
        // entry still in its list.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        waitFor(rows(list, 0));
        favored.fetch();
        assertEquals(Arrays.asList("someone"), favored.getList(Configs.QUESTIONS_FAVORITED_BY));
    }

    @Test
    public void withNoProviderOnItLoadsAndAGoneAuthorOrQuestionShowsTheError() throws Exception {
        ParseUser user = signUp(false);
        question(user, unique("Own?"), LAT, LNG, false);
        ParseUser author = signUp(false);
        String favorite = unique("Favorite?");
        // The author is deleted next, so this favorite's author pointer leads to no user.
        ParseObject favored = question(author, favorite, LAT, LNG, false, user.getObjectId());
        author.delete();
        ParseUser.logIn(user.getUsername(), "secret");
        // Location is granted with a fix but the provider is turned off, so the screen must load
        // without a usable provider.
        locatedAt(LAT, LNG);
        locationManager().setLocationEnabled(false);

        Account account = start(Account.class, new Intent());
        ListView list = (ListView) account.findViewById(R.id.accQuestionsListView);
        waitFor(rows(list, 1));

        click(account, R.id.accFavoritesRB);
        // loaded() waits until the shared progress dialog from the tab switch is hidden.
        waitFor(loaded());
        View cell = list.getAdapter().getView(0, null, list);
        // The wait is on the views field rather than the username, since the author no longer
        // exists.
        waitFor(hasText(cell, R.id.cqViewsTxt));
        assertEquals(favorite, text(cell, R.id.cqQuestionTxt));
        // The question behind the row is deleted before the long tap. newAlert is built before the
        // tap, so only an alert raised after it counts.
        favored.delete();
        Callable<Boolean> alert = newAlert();
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        waitFor(alert);
    }

    @Test
    public void settingsButtonAndTabsOpenTheirScreens() throws Exception {
        signUp(false);
        Account account = start(Account.class, new Intent());
        opens(click(account, R.id.accSettingsButt), SettingsScreen.class);
        // Tab ids and the screens they open, paired by index.
        int[] tabs = {R.id.tab_one, R.id.tab_two, R.id.tab_three, R.id.tab_four};
        Class<?>[] screens = {Home.class, QuestionsList.class, AskQuestion.class, ActivityScreen.class};
        for (int i = 0; i < tabs.length; i++) {
            opens(click(account, tabs[i]), screens[i]);
        }
    }
}
