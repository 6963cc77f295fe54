/*
 * Inflates R.xml.preferences through the framework's PreferenceActivity, which saves each change
 * to the default shared preferences.
 */
package com.es.app.recovery;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings: the size rules that RecoveryActivity.getListFiles reads
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
