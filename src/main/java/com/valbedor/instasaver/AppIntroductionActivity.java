/*
 * Shows the introduction layout; when its done button is tapped, it records that the introduction
 * was seen and closes.
 */
package com.valbedor.instasaver;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

// Shown on the first start: how a post is saved
public class AppIntroductionActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_introduction);
        Button doneButton = (Button) findViewById(R.id.btn_intro_done);
        doneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SharedPreferences.Editor editor = getSharedPreferences(AllStaticData.PreferenceName, MODE_PRIVATE).edit();
                // Storing false under AppIntro in the app's preference file marks the introduction
                // as seen; Host.launchAfterIntro writes the same key so that a test skips it.
                editor.putBoolean("AppIntro", false);
                editor.apply();
                finish();
            }
        });
    }
}
