/*
 * Shows the app name, the installed version name and the developer contact string, one per line,
 * in the about screen's text view.
 */
package com.valbedor.instasaver;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class AboutUsActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // If the package lookup fails, this stays empty, so the text reads "Version " with nothing
        // after it.
        String version = "";
        try
        {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        TextView aboutText = (TextView) findViewById(R.id.txt_about);
        aboutText.setText(getString(R.string.app_name) + "\nVersion " + version + "\n" + getString(R.string.developer_email));
    }
}
