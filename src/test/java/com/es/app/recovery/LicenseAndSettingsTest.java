/*
 * Drives the options menu, the license screen and the settings screen under Robolectric. Clicks
 * are checked through the shadow's record of started activities and through the finishing flag.
 * The last test changes two preferences through SettingsActivity's own CheckBoxPreferences, then
 * starts a scan whose result must reflect them. It reuses the file-creation and scan-waiting
 * helpers from RecoveryActivityTest.
 */
package com.es.app.recovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.preference.CheckBoxPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LicenseAndSettingsTest {

    @Test
    public void theMenuOpensLicenseAndSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getNextStartedActivity returns and removes the oldest recorded start, so each assertion
        // sees the intent from the click just before it.
        shadowOf(activity).clickMenuItem(R.id.menu_license);
        assertEquals(LicenseActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agreeReturnsAndFullLicenseOpensTheLink() {
        LicenseActivity activity = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        activity.findViewById(R.id.license_full).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(activity.getString(R.string.license_link), browser.getDataString());
        // Opening the full license leaves the screen running; only the agree button finishes it.
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.license_agree).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uncheckingSmallImagesLeavesThemOutOfTheNextScan() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // small is 2 and medium is 60 multiples of the 8192-byte unit that
        // sizeRulesFollowThePreferences also uses, so they sit on opposite sides of what
        // thumbsmall controls.
        File small = RecoveryActivityTest.file(new File(storage, "DCIM/small.jpg"), 2 * 8192);
        File medium = RecoveryActivityTest.file(new File(storage, "DCIM/medium.jpg"), 60 * 8192);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBoxPreference thumbsize = (CheckBoxPreference) settings.findPreference("thumbsize");
        thumbsize.setChecked(false);
        assertFalse(settings.findPreference("thumbsizebyte").isEnabled());
        // thumbsize is checked again before the scan, so only the thumbsmall change shapes the
        // expected result.
        thumbsize.setChecked(true);
        ((CheckBoxPreference) settings.findPreference("thumbsmall")).setChecked(false);

        // checkedItems is static and outlives each activity, so it is emptied before the screen
        // starts, as RecoveryActivityTest's setUp does.
        RecoveryActivity.checkedItems.clear();
        ActivityController<RecoveryActivity> controller = Robolectric.buildActivity(RecoveryActivity.class).setup();
        RecoveryActivityTest.waitForScan();
        assertEquals(Arrays.asList(medium.getPath()), controller.get().imagesPathAll);
        // Leaving a file out of the scan must not delete it from storage.
        assertTrue(small.exists());
        // Taken through pause, stop and destroy so the activity's end-of-life callbacks run before
        // the next test.
        controller.pause().stop().destroy();
    }
}
