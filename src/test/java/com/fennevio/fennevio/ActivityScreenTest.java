/*
 * Checks the activity feed screen: which entries it lists and in what order, what a cell shows,
 * and that a tap opens the other user's profile. It also checks that a long tap deletes an entry,
 * that the tab bar opens each screen, and that a tap on an entry whose other user was deleted
 * shows an alert. Entries are Activity records that link a current user to another user with a
 * text. Each test saves its own entries through entry and signs up its own users.
 */
package com.fennevio.fennevio;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

public class ActivityScreenTest extends BackendTest {

    /**
     * Saves one feed entry and returns it, so a test can later look it up by id.
     */
    static ParseObject entry(ParseUser currentUser, ParseUser otherUser, String text) throws Exception {
        ParseObject actObj = new ParseObject(Configs.ACTIVITY_CLASS_NAME);
        actObj.put(Configs.ACTIVITY_CURRENT_USER, currentUser);
        actObj.put(Configs.ACTIVITY_OTHER_USER, otherUser);
        actObj.put(Configs.ACTIVITY_TEXT, text);
        actObj.save();
        return actObj;
    }

    /** Two entries of the user's, the newer one first, and one of another user's. */
    static ListView feed(ActivityScreen screen) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.actActivityListView);
        // Waits for the user's two entries; the third entry belongs to another user and must not
        // be counted.
        waitFor(rows(list, 2));
        return list;
    }

    @Test
    public void showsTheUsersEntriesNewestFirstWithTimeAndTheOtherUsersAvatar() throws Exception {
        ParseUser other = signUp(true);
        // Signed up last, so this user is current when the screen starts.
        ParseUser user = signUp(false);
        entry(user, other, "older");
        entry(user, other, "newer");
        // Here currentUser is the other user, so this entry must be left out of the user's feed.
        entry(other, user, "not mine");

        ListView list = feed(start(ActivityScreen.class, new Intent()));
        // Adapter item 1 being the older entry proves the newest-first order.
        assertEquals("older", ((ParseObject) list.getAdapter().getItem(1)).getString(Configs.ACTIVITY_TEXT));
        View cell = list.getAdapter().getView(0, null, list);
        waitFor(hasText(cell, R.id.cactTextTxt));
        assertEquals("newer", text(cell, R.id.cactTextTxt));
        // The entry was saved under 60 s earlier, so timeAgoSinceDate gives "Just now".
        assertEquals("Just now", text(cell, R.id.cactDateTxt));
        // The avatar shown is the other user's, the only one of the two with an image.
        waitFor(hasImage(cell.findViewById(R.id.cactAvatarImg)));
    }

    @Test
    public void tapOpensTheOtherUserLongTapDeletesAndTabsOpenTheirScreens() throws Exception {
        ParseUser other = signUp(false);
        ParseUser user = signUp(false);
        ParseObject older = entry(user, other, "older");
        entry(user, other, "newer");

        ActivityScreen screen = start(ActivityScreen.class, new Intent());
        ListView list = feed(screen);
        // Row 1 is the older entry; its other user is passed on by object id in "userID".
        list.performItemClick(null, 1, 1);
        assertEquals(other.getObjectId(), opens(screen, OtherUserProfile.class).getStringExtra("userID"));

        // Long-tapping row 1 deletes the older entry on the backend, so one row remains and a
        // count by its id gives 0.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        waitFor(rows(list, 1));
        assertEquals(0, ParseQuery.getQuery(Configs.ACTIVITY_CLASS_NAME).whereEqualTo("objectId", older.getObjectId()).count());

        // The fourth tab here is the account image rather than tab_four, and it opens Account.
        int[] tabs = {R.id.tab_one, R.id.tab_two, R.id.tab_three, R.id.tabAccountImg};
        Class<?>[] screens = {Home.class, QuestionsList.class, AskQuestion.class, Account.class};
        for (int i = 0; i < tabs.length; i++) {
            opens(click(screen, tabs[i]), screens[i]);
        }
    }

    @Test
    public void aTapOnAGoneUserShowsTheError() throws Exception {
        ParseUser user = signUp(false);
        ParseUser other = signUp(false);
        entry(user, other, "gone");
        // The other user is deleted after the entry is saved; signUp had made them current, so the
        // owner logs in again.
        other.delete();
        ParseUser.logIn(user.getUsername(), "secret");

        ListView list = (ListView) start(ActivityScreen.class, new Intent()).findViewById(R.id.actActivityListView);
        waitFor(rows(list, 1));
        View cell = list.getAdapter().getView(0, null, list);
        // Waiting for the date text makes sure the cell is filled before the tap.
        waitFor(hasText(cell, R.id.cactDateTxt));
        Callable<Boolean> alert = newAlert();
        // The tap tries to reach the deleted user, and that failure must come up as a new alert.
        list.performItemClick(null, 0, 0);
        waitFor(alert);
    }
}
