/*
 * Lists the text of every question not flagged as reported, newest first, and opens
 * QuestionDetails for a tapped row. The query result is kept in questionsArray. The adapter gets a
 * parallel list of texts built in the same order, so a row's position is also the index of its
 * record. The list view and its click listener are set up only inside the query callback, after
 * the shared progress dialog is hidden.
 */
package com.fennevio.fennevio;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * All unreported questions, newest first; a tap opens the question.
 */
public class QuestionsList extends AppCompatActivity {
    /**
     * Kept in the same order as the adapter's texts, so list position i maps to element i here.
     */
    List<ParseObject> questionsArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.questions_list);
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();

        Configs.showPD("Please wait", this);
        ParseQuery<ParseObject> query = ParseQuery.getQuery(Configs.QUESTIONS_CLASS_NAME);
        // AskQuestion saves every new question with this flag false, so each one shows here until
        // it is reported.
        query.whereEqualTo(Configs.QUESTIONS_IS_REPORTED, false);
        // Parse sets createdAt on save, so the newest question lands in row 0.
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException error) {
                Configs.hidePD();
                if (error == null) {
                    questionsArray = objects;
                    List<String> texts = new ArrayList<String>();
                    for (ParseObject qObj : objects) texts.add(qObj.getString(Configs.QUESTIONS_QUESTION));

                    ListView aList = (ListView) findViewById(R.id.qlQuestionsListView);
                    // simple_list_item_1 shows each string in a single TextView; an empty result
                    // gives an empty list with no message.
                    aList.setAdapter(new ArrayAdapter<String>(QuestionsList.this, android.R.layout.simple_list_item_1, texts));
                    aList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            Intent i = new Intent(QuestionsList.this, QuestionDetails.class);
                            // Only the id goes into the intent; QuestionDetails fetches the
                            // question again.
                            i.putExtra("objectID", questionsArray.get(position).getObjectId());
                            startActivity(i);
                        }
                    });
                } else {
                    Configs.simpleAlert(error.getMessage(), QuestionsList.this);
                }
            }
        });
    }
}
