/*
 * Entry screen from which recovery starts. It labels the start button differently on a rooted
 * device, and opens RecoveryActivity after a rewarded video is shown or requested. It asks for
 * confirmation before leaving. On every start it checks the storage-read permission and, when
 * online, runs an update check.
 */
package com.es.app.recovery;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Main Activity
 */
public class MainActivity extends MasterActivity {

    TextView startRecoveryText, mark, note;
    Button startRecovery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MasterActivity();

        startRecoveryText = findViewById(R.id.startRecoveryText);
        mark = findViewById(R.id.mark);
        note = findViewById(R.id.note);
        startRecovery = findViewById(R.id.startRecovery);

        // Only the label changes here; startRecovery opens the same activity either way.
        if (RootUtil.isDeviceRooted()) {
            startRecovery.setText(getString(R.string.start_full_recovery));
        }

        setTitle(String.valueOf(toolbar.getTitle()));
        mark.setTypeface(FontLoader.getTypeface(MainActivity.this, 1));
        note.setTypeface(FontLoader.getTypeface(MainActivity.this, 1));
        startRecoveryText.setTypeface(FontLoader.getTypeface(MainActivity.this, 1));
        startRecovery.setTypeface(FontLoader.getTypeface(MainActivity.this, 1));

    }

    /**
     * Start Recover files
     *
     * @param view
     */
    public void startRecovery(View view) {
        // startActivity follows unconditionally, so RecoveryActivity opens whether or not an ad
        // was ready to show.
        admobLoader.rewardVideoAd();
        startActivity(new Intent(MainActivity.this, RecoveryActivity.class));
    }

    /**
     * Leaving the app
     */
    @Override
    public void onBackPressed() {
        // Replaces the default back action: back never finishes this activity directly, it only
        // opens the confirmation dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage(this.getString(R.string.closeMsg));
        builder.setPositiveButton(this.getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Exit app
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        MainActivity.this.startActivity(intent);
                        // Home is started first, so the user is left on the home screen when the
                        // process ends.
                        System.exit(0);
                    }
                });
        builder.setNegativeButton(this.getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });
        builder.create().show();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every onStart, including a return from RecoveryActivity, not only at first
        // launch.
        checkPermissionREAD_EXTERNAL_STORAGE(MainActivity.this);
        // The update check runs only when a network is active and connected; the checked
        // NameNotFoundException comes from creating or executing CheckForUpdate and is only
        // logged.
        if (admobLoader.isNetworkAvailable()) {
            try {
                new CheckForUpdate(MainActivity.this).execute();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

}
