/*
 * Loads one question by the object id in the "objectID" extra and shows its text, its author's
 * username and its image. The query includes the author pointer, so the user's fields arrive with
 * the question in a single fetch. The image gets its click listener only after the load succeeds.
 * That listener opens ImagePreview with the same id and isQuestionImage set to true.
 */
package com.fennevio.fennevio;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

/**
 * One question, by the extra "objectID": its text, its author and its image; a tap on the image
 * opens ImagePreview.
 */
public class QuestionDetails extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_details);
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();

        // Final so that the image listener can pass the same id on to ImagePreview.
        final String objectID = getIntent().getExtras().getString("objectID");

        Configs.showPD("Please wait", this);
        ParseQuery<ParseObject> query = ParseQuery.getQuery(Configs.QUESTIONS_CLASS_NAME);
        // Without include, the author pointer would come back unfetched, holding no username data
        // for the line that reads it.
        query.include(Configs.QUESTIONS_USER_POINTER);
        query.getInBackground(objectID, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject qObj, ParseException error) {
                Configs.hidePD();
                if (error == null) {
                    TextView qTxt = (TextView) findViewById(R.id.qdQuestionTxt);
                    qTxt.setTypeface(Configs.titSemibold);
                    qTxt.setText(qObj.getString(Configs.QUESTIONS_QUESTION));

                    TextView uTxt = (TextView) findViewById(R.id.qdUsernameTxt);
                    uTxt.setTypeface(Configs.titRegular);
                    uTxt.setText(qObj.getParseObject(Configs.QUESTIONS_USER_POINTER).getString(Configs.USER_USERNAME));

                    ImageView qImage = (ImageView) findViewById(R.id.qdImage);
                    // If the question has no image file, the layout's image stays, and a tap still
                    // opens the preview.
                    Configs.getParseImage(qImage, qObj, Configs.QUESTIONS_IMAGE);
                    qImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(QuestionDetails.this, ImagePreview.class);
                            i.putExtra("objectID", objectID);
                            i.putExtra("isQuestionImage", true);
                            startActivity(i);
                        }
                    });
                } else {
                    // A missing question or a network error leaves the views unfilled, with the
                    // message shown in an alert.
                    Configs.simpleAlert(error.getMessage(), QuestionDetails.this);
                }
            }
        });
    }
}
