/*
 * Checks two screens. Badges must show one cell per level, pairing the description at the same
 * index of Configs.badgesDescriptionArray with that level's drawable, and its back button must
 * finish it. ImagePreview must load the image of either a question or a comment, chosen by the
 * isQuestionImage extra, and must also finish on back.
 */
package com.fennevio.fennevio;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.TestConfigs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BadgesAndImagePreviewTest extends BackendTest {

    @Test
    public void badgesShowEachDescriptionWithItsLevelImageAndBackCloses() {
        Badges badges = start(Badges.class, new Intent());
        ListView list = (ListView) badges.findViewById(R.id.bBadgesListView);
        // Entry i is the image expected on row i, so the array's length is also the expected row
        // count.
        int[] levels = {R.drawable.b_level0, R.drawable.b_level1, R.drawable.b_level2, R.drawable.b_level3};
        assertEquals(levels.length, list.getAdapter().getCount());
        for (int i = 0; i < levels.length; i++) {
            // Each cell is built from the adapter with no view to recycle, so it is bound fresh
            // for index i.
            View cell = list.getAdapter().getView(i, null, list);
            assertEquals(Configs.badgesDescriptionArray[i], text(cell, R.id.cbDescriptionTxt));
            assertEquals(levels[i], drawableOf(cell.findViewById(R.id.cbBadgeImg)));
        }
        click(badges, R.id.bBackButt);
        assertTrue(badges.isFinishing());
    }

    @Test
    public void imagePreviewShowsAQuestionsOrACommentsImageAndBackCloses() throws Exception {
        ParseUser user = signUp(false);
        ParseObject qObj = question(user, unique("Picture?"), 1, 1, false);
        qObj.put(Configs.QUESTIONS_IMAGE, image());
        qObj.save();
        ParseObject cObj = new ParseObject(Configs.COMMENTS_CLASS_NAME);
        cObj.put(Configs.COMMENTS_IMAGE, image());
        cObj.save();

        CountDownLatch reply = new CountDownLatch(1);
        // Requests are held before the screen is built, so when create() returns the question
        // cannot have been fetched yet, which the next assertion relies on.
        TestConfigs.holdRequests(reply);
        // Only create() is run here, not a full start, so the screen is checked in the state it
        // has before its fetch is answered.
        ImagePreview preview = Robolectric.buildActivity(ImagePreview.class, new Intent(RuntimeEnvironment.getApplication(), ImagePreview.class)
                .putExtra("objectID", qObj.getObjectId()).putExtra("isQuestionImage", true)).create().get();
        assertFalse(preview.qObj.isDataAvailable());
        // Opening the latch releases the held fetch, and the image then loads.
        reply.countDown();
        waitFor(hasImage(preview.findViewById(R.id.ipImage)));
        click(preview, R.id.ipBackButt);
        assertTrue(preview.isFinishing());

        // The same objectID extra names a comment when isQuestionImage is false.
        preview = start(ImagePreview.class, new Intent().putExtra("objectID", cObj.getObjectId()).putExtra("isQuestionImage", false));
        waitFor(hasImage(preview.findViewById(R.id.ipImage)));
    }
}
