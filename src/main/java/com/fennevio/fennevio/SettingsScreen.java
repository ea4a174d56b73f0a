/*
 * Offers two actions: opening the badges screen and logging out. Logout runs in the background
 * behind the shared progress dialog. Whatever its outcome, it then opens Home, which sends a user
 * without a username to Intro.
 */
package com.fennevio.fennevio;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.parse.LogOutCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

/**
 * Settings: the badges list, and log out (Home then sends the visitor to Intro).
 */
public class SettingsScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_screen);
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();

        Button badgesButt = (Button) findViewById(R.id.setBadgesButt);
        badgesButt.setTypeface(Configs.titSemibold);
        badgesButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingsScreen.this, Badges.class));
            }
        });

        Button logoutButt = (Button) findViewById(R.id.setLogoutButt);
        logoutButt.setTypeface(Configs.titSemibold);
        logoutButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Configs.showPD("Logging out...", SettingsScreen.this);
                // Configs enables automatic users, so after logout the current user is a new one
                // with no username, and that makes Home route to Intro.
                ParseUser.logOutInBackground(new LogOutCallback() {
                    @Override
                    public void done(ParseException error) {
                        // The error is not checked, so Home opens after a failed logout too.
                        Configs.hidePD();
                        // This screen is not finished, so it stays in the back stack under Home.
                        startActivity(new Intent(SettingsScreen.this, Home.class));
                    }
                });
            }
        });
    }
}
