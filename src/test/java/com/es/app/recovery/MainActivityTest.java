/*
 * Checks MainActivity under Robolectric: the start button's label for each root state, navigation
 * to the recovery screen, the back confirmation, the storage permission request and the update
 * offer. The update test serves a version string through an HttpServer returned by
 * UpdateServer.start. It then waits on AsyncTask's serial executor before reading the latest
 * dialog, so the dialog assertion runs only after onPostExecute has had its chance.
 */
package com.es.app.recovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import update.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensWithTheButtonLabelPerRoot() {
        // With release-keys the result still depends on which su files exist, so the expected
        // label is computed from RootUtil instead of fixed.
        ShadowBuild.setTags("release-keys");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(activity.getString(RootUtil.isDeviceRooted() ? R.string.start_full_recovery : R.string.start_recovery),
                ((Button) activity.findViewById(R.id.startRecovery)).getText().toString());
        assertEquals(activity.getString(R.string.app_name), String.valueOf(activity.getTitle()));
        // test-keys makes isDeviceRooted return true before any file is checked, so the
        // full-recovery label is certain here.
        ShadowBuild.setTags("test-keys");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(activity.getString(R.string.start_full_recovery),
                ((Button) activity.findViewById(R.id.startRecovery)).getText().toString());
    }

    @Test
    public void startOpensTheRecoveryScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.startRecovery).performClick();
        assertEquals(RecoveryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksAndNoStays() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onBackPressed();
        AlertDialog dialog = RecoveryActivityTest.latestDialog();
        assertEquals(activity.getString(R.string.closeMsg), shadowOf(dialog).getMessage());
        // The negative button dismisses the dialog and leaves the screen open.
        RecoveryActivityTest.click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void storagePermissionIsRequestedOnlyWhenNotGranted() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Nothing is granted yet, so starting the screen records a request with MasterActivity's
        // code 123.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(123, request.requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Granted for the whole application, so the next activity finds it granted and requests
        // nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void updateCheckOffersOnlyANewerVersion() throws Exception {
        HttpServer server = UpdateServer.start("1.0");
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            awaitUpdateCheck();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            // stop(0) waits for no open exchanges, and sits in finally so the server stops even
            // when an assertion fails.
            server.stop(0);
        }
        // 1.10 must be offered: isNewer reads its parts as numbers, so the second part counts as
        // ten rather than as text.
        server = UpdateServer.start("1.10");
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            awaitUpdateCheck();
            assertEquals(activity.getString(R.string.update_msg, "1.10"),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        } finally {
            server.stop(0);
        }
    }

    /** The update check runs on AsyncTask's serial executor: what comes after it there runs once it is done. */
    private static void awaitUpdateCheck() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The countdown is queued behind the update task on the same serial executor, so reaching
        // zero means doInBackground has returned.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // Waits at most 10 seconds and ignores await's result, so a timeout falls through to the
        // assertions.
        done.await(10, TimeUnit.SECONDS);
        // Idles the main looper so the posted onPostExecute runs and any dialog it builds is
        // registered before the assertion reads it.
        RecoveryActivityTest.latestDialog();
    }
}
