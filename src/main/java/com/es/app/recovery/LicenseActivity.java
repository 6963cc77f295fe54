/*
 * Shows the license text with buttons to agree, decline or open the full license, and styles the
 * text and buttons with a font from FontLoader. A single click handler tells the buttons apart by
 * their view tag.
 */
package com.es.app.recovery;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * License Activity
 */

public class LicenseActivity extends MasterActivity {

    /**
     * Constructor
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
        MasterActivity();
        setTitle(String.valueOf(toolbar.getTitle()));
        TextView licenseDoc = findViewById(R.id.license_doc);
        Button licenseFull = findViewById(R.id.license_full);
        Button licenseAgree = findViewById(R.id.license_agree);
        Button licenseDeny = findViewById(R.id.license_deny);
        licenseDoc.setTypeface(FontLoader.getTypeface(LicenseActivity.this, 1));
        licenseFull.setTypeface(FontLoader.getTypeface(LicenseActivity.this, 1));
        licenseAgree.setTypeface(FontLoader.getTypeface(LicenseActivity.this, 1));
        licenseDeny.setTypeface(FontLoader.getTypeface(LicenseActivity.this, 1));
    }

    /**
     * License check
     *
     * @param view
     */
    public void licenseCheck(View view) {
        // The clicked view must carry a tag: a view with no tag throws here, and a tag other than
        // "deny", "agree" or "full" does nothing.
        if (view.getTag().equals("deny")) {
            // Exit app
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // The home screen is started before System.exit, so the user is left on the home
            // screen when the process ends.
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            System.exit(0);
        } else if (view.getTag().equals("agree")) {
            //returns to the previous screen
            onBackPressed();
        } else if (view.getTag().equals("full")) {
            //To Browser to open a link
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.license_link))));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each time this screen is paused, a rewarded video is shown if one is ready; otherwise
        // one is requested.
        admobLoader.rewardVideoAd();
    }
}
