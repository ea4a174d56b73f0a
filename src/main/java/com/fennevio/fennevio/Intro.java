/*
 * Logs an existing user in, or signs up a new one, with the username and password typed on the
 * screen. Both buttons show the shared progress dialog and start a background Parse call whose
 * callback goes to closeOrAlert. That method hides the dialog and either finishes the screen or
 * shows the error. Finishing returns to Home, whose onStart then sees the signed-in user.
 */
package com.fennevio.fennevio;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

/**
 * Log in or sign up. Home sends a user with no username here; on success this screen closes and
 * Home's onStart runs again for the signed-in user.
 */
public class Intro extends AppCompatActivity {
    /**
     * Fields, so that both click listeners read the values typed at the moment of the tap.
     */
    EditText usernameTxt, passwordTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro);
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();

        usernameTxt = (EditText) findViewById(R.id.inUsernameTxt);
        usernameTxt.setTypeface(Configs.titRegular);
        passwordTxt = (EditText) findViewById(R.id.inPasswordTxt);
        passwordTxt.setTypeface(Configs.titRegular);

        Button loginButt = (Button) findViewById(R.id.inLoginButt);
        loginButt.setTypeface(Configs.titSemibold);
        loginButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Configs.showPD("Please wait", Intro.this);
                // A successful login replaces the automatic user as Parse's current user.
                ParseUser.logInInBackground(usernameTxt.getText().toString(), passwordTxt.getText().toString(), new LogInCallback() {
                    public void done(ParseUser user, ParseException error) {
                        closeOrAlert(error);
                    }
                });
            }
        });

        Button signUpButt = (Button) findViewById(R.id.inSignUpButt);
        signUpButt.setTypeface(Configs.titSemibold);
        signUpButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Configs.showPD("Please wait", Intro.this);
                // A fresh ParseUser is signed up, not the current automatic one; on success it
                // becomes the current user.
                ParseUser user = new ParseUser();
                user.setUsername(usernameTxt.getText().toString());
                user.setPassword(passwordTxt.getText().toString());
                user.signUpInBackground(new SignUpCallback() {
                    public void done(ParseException error) {
                        closeOrAlert(error);
                    }
                });
            }
        });
    }

    /**
     * Shared by both callbacks; on failure the screen stays open with the typed values so the user
     * can correct them.
     */
    void closeOrAlert(ParseException error) {
        Configs.hidePD();
        if (error == null) finish();
        else Configs.simpleAlert(error.getMessage(), Intro.this);
    }
}
