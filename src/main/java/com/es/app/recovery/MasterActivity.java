package com.es.app.recovery;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Base of the app's screens: toolbar, ads, preferences, the options menu and the shared dialogs
 */
public class MasterActivity extends AppCompatActivity {

    Toolbar toolbar;
    AdmobLoader admobLoader;
    SharedPreferences prefs;

    /**
     * Sets up the toolbar, the ad loader and its banner. Called right after setContentView.
     */
    public void MasterActivity() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        admobLoader = new AdmobLoader(this);
        admobLoader.admobBanner(findViewById(R.id.ad));
    }

    /**
     * Requests the storage permission (request code 123) when it is not granted
     *
     * @param context the activity that asks
     */
    public void checkPermissionREAD_EXTERNAL_STORAGE(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 123);
        }
    }

    /**
     * Shows an image large in a dialog
     *
     * @param path  image file path
     * @param title dialog title
     */
    public void loadPhoto(String path, String title) {
        ImageView image = new ImageView(this);
        image.setAdjustViewBounds(true);
        image.setImageBitmap(BitmapFactory.decodeFile(path));
        new AlertDialog.Builder(this).setTitle(title).setView(image)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_license) {
            startActivity(new Intent(this, LicenseActivity.class));
        } else if (item.getItemId() == R.id.menu_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
