package com.fennevio.fennevio;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

/**
 * Shows the image of either a question or a comment. It needs the extras "objectID" and
 * "isQuestionImage".
 */
public class ImagePreview extends AppCompatActivity {

    ParseObject qObj;
    ParseObject cObj;
    boolean isQuestionImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_preview);
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Bloquer l'application en mode portrait
        this.getSupportActionBar().hide(); //Masquer la bar standard noire (nous avons crrer un header personnalisé)

        Bundle extras = getIntent().getExtras();
        // getBoolean returns false when the key is absent, so a missing flag treats the id as a
        // comment.
        isQuestionImage = extras.getBoolean("isQuestionImage");
        String objectID = extras.getString("objectID");

        //On cherche l'image correspondant
        final ImageView anImage = (ImageView)findViewById(R.id.ipImage);

        if (isQuestionImage) {

            //On crée l'objet question à partir de son objectId
            qObj = ParseObject.createWithoutData(Configs.QUESTIONS_CLASS_NAME, objectID);
            // A pointer from createWithoutData holds no data. This fetch, off the main thread,
            // therefore loads the question before its image is read.
            qObj.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        //On affiche l'image associée à la question
                        Configs.getParseImage(anImage, qObj, Configs.QUESTIONS_IMAGE);
                    } else {
                        // On failure only a stack trace is printed. The image stays empty, and the
                        // back button still closes the screen.
                        e.printStackTrace();
                    }
                }
            });
        }else { //Si ce n'est pas une image d'une question mais d'un commentaire

            //On crée l'objet commentaire à partir de son objectId
            cObj = ParseObject.createWithoutData(Configs.COMMENTS_CLASS_NAME, objectID);
            // Same fetch as above, for the comment before its image is read.
            cObj.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        //On affiche l'image associée au commentaire
                        Configs.getParseImage(anImage, cObj, Configs.COMMENTS_IMAGE);
                    } else {
                        e.printStackTrace();
                    }
                }
            });
        }


        //On ajoute le listener correspondant au bouton
        Button backButt = (Button)findViewById(R.id.ipBackButt);
        //On ajoute le listener
        backButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish(); //On ferme l'activité
            }
        });

    }

}
