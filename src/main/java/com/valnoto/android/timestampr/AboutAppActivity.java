/*
 * Shows the app name and, on a new line, the build's version name in one text view. Picking the
 * action bar's up arrow finishes the activity.
 */
package com.valnoto.android.timestampr;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * The app information page: the app's name and its version. The up arrow returns.
 */
public class AboutAppActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);
        // This makes the up arrow appear; pressing it arrives in onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //アプリ名とバージョンの表示
        TextView tvAboutApp = findViewById(R.id.tvAboutApp);
        tvAboutApp.setText(getString(R.string.app_name) + "\nversion " + BuildConfig.VERSION_NAME);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
        }
        // Any other item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
