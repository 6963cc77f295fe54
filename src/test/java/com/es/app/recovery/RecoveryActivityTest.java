/*
 * Exercises RecoveryActivity end to end under Robolectric on a storage tree built in setUp. The
 * tree holds two images under DCIM, an 8191-byte jpg and a text file the scan must skip, and a
 * media store row with its file. Most tests start the screen and wait for the scan's finish
 * dialog. They then act on the grid, tabs, dialogs and the static checkedItems list. The static
 * helpers at the end drive the main looper by hand, polling conditions while background work posts
 * results to it; the other test classes use them too.
 */
package com.es.app.recovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RecoveryActivityTest {

    /**
     * Kept so tearDown can end whichever screen a test started; scan() assigns it, as do tests
     * that build the screen themselves.
     */
    private ActivityController<RecoveryActivity> controller;
    private File storage;
    /**
     * a and b are expected in every full scan, while m is listed twice: once from the media store
     * and once by the walk.
     */
    private File a, b, m;

    @Before
    public void setUp() throws IOException {
        // checkedItems is static and survives between tests, so each test starts with nothing
        // checked.
        RecoveryActivity.checkedItems.clear();
        storage = Environment.getExternalStorageDirectory();
        a = file(new File(storage, "DCIM/a.jpg"), 20000);
        b = file(new File(storage, "DCIM/Camera/b.png"), 9000);
        // 8191 bytes is one below the unit in sizeRulesFollowThePreferences, so this file stays
        // out of the grid; notes.txt stays out by its extension.
        file(new File(storage, "DCIM/tiny.jpg"), 8191);
        file(new File(storage, "DCIM/notes.txt"), 20000);
        m = mediaStoreImage("m.jpg", 20000);
    }

    @After
    public void tearDown() {
        // Null when a test never started the screen, as in checkedRowsAreTaggedAndRestoredByPath.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    @Config(qualifiers = "fa") // a language whose digits Float.parseFloat can't read
    public void scanFillsTheGridAndFinishes() {
        RecoveryActivity activity = scan();
        // The media store row is seeded first, then the walk finds it again beside a and b.
        assertEquals(new HashSet<>(Arrays.asList(m.getPath(), a.getPath(), b.getPath())),
                new HashSet<>(activity.imagesPathAll));
        // Four rows for three distinct paths, because the media store image appears twice.
        assertEquals(4, activity.gallery.getAdapter().getCount());
        assertEquals(activity.getString(R.string.filesFound, 4), String.valueOf(activity.getTitle()));
        assertEquals(3, activity.progress.getProgress());
        assertTrue(activity.progressFolder.getText().toString().startsWith("Scanning " + storage));
        View row = activity.gallery.getAdapter().getView(activity.imagesPathAll.indexOf(a.getPath()), null, activity.gallery);
        // The expected label is built from the plain string "2", so under fa the row must not use
        // the locale's own digits for the 20000-byte a.jpg.
        assertEquals(activity.getString(R.string.filesize, "2"), ((TextView) row.findViewById(R.id.size)).getText().toString());
    }

    @Test
    public void aScanWhoseWalkFindsNothingStillFinishes() {
        // Deleting m's file leaves its media store row, which still yields that one path even
        // though the walk finds nothing.
        assertTrue(a.delete() && b.delete() && m.delete());
        assertEquals(Arrays.asList(m.getPath()), scan().imagesPathAll);
    }

    @Test
    public void tappingAGridItemShowsThatPhoto() {
        RecoveryActivity activity = scan();
        View first = activity.gallery.getChildAt(0);
        // The touch lands in the middle of the first visible child, so the grid maps it to
        // position 0.
        float x = first.getLeft() + first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.gallery.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.gallery.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Advancing the simulated clock by a second lets the delayed callbacks posted by the touch
        // run, so the click reaches the item listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog photo = ShadowAlertDialog.getLatestAlertDialog();
        ImageView image = (ImageView) shadowOf(photo).getView();
        // ShadowBitmap records the path a bitmap was decoded from, which ties the dialog's image
        // to the first grid path.
        assertEquals(activity.imagesPathAll.get(0),
                shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromPath());
    }

    @Test
    public void checkingABoxAddsItsPathAndTheSaveTab() {
        RecoveryActivity activity = scan();
        int position = activity.imagesPathAll.indexOf(a.getPath());
        // A fresh row from getView is enough, because the box's tag carries the path its click
        // acts on.
        CheckBox box = activity.gallery.getAdapter().getView(position, null, activity.gallery).findViewById(R.id.cb);
        box.performClick();
        assertEquals(Arrays.asList(a.getPath()), RecoveryActivity.checkedItems);
        assertEquals(3, activity.tabLayout.getTabCount());
        // The tab strip's first child holds the tab views; index 2 is the third tab, which exists
        // only while something is checked.
        View saveTab = ((LinearLayout) activity.tabLayout.getChildAt(0)).getChildAt(2);
        assertEquals(activity.getResources().getColor(R.color.tabSaveColor),
                ((ColorDrawable) saveTab.getBackground()).getColor());
        box.performClick();
        assertTrue(RecoveryActivity.checkedItems.isEmpty());
        assertEquals(2, activity.tabLayout.getTabCount());
    }

    @Test
    public void duringTheScanCheckingAndSelectAllWaitAndBackOffersToCancel() throws IOException {
        // Enough files that the scan, 200 ms a file, outlasts the checks below.
        for (int i = 0; i < 25; i++) {
            file(new File(storage, "Pictures/p" + i + ".jpg"), 10000);
        }
        // setup starts the scan, and the checks below run before it ends.
        controller = Robolectric.buildActivity(RecoveryActivity.class).setup();
        RecoveryActivity activity = controller.get();
        assertTrue(RecoveryActivity.isSearch);
        CheckBox box = new CheckBox(activity);
        // addItems gets a detached box carrying a's path in its tag, the same way grid rows carry
        // theirs.
        box.setTag(a.getPath());
        activity.addItems(box);
        assertEquals(activity.getString(R.string.saveWaitTitle), title(latestDialog()));
        // Tab 0 is select all in the later tests; during a scan it shows a wait dialog instead and
        // checks nothing.
        activity.tabLayout.getTabAt(0).select();
        assertEquals(activity.getString(R.string.waitToFinishScanTitle), title(latestDialog()));
        assertTrue(RecoveryActivity.checkedItems.isEmpty());
        // During a scan, back asks to cancel rather than to reset.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.cancel_recovery), shadowOf(latestDialog()).getMessage());
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        // Scrolled down while files are still found, the grid stays where the user put it.
        idleUntil(() -> activity.imagesPathAll.size() > 20);
        // Selecting row 12 scrolls the grid; the later check proves that new results arriving
        // don't move it back.
        activity.gallery.setSelection(12);
        shadowOf(Looper.getMainLooper()).idle();
        int top = activity.gallery.getFirstVisiblePosition(), found = activity.imagesPathAll.size();
        assertTrue(top > 0);
        idleUntil(() -> activity.imagesPathAll.size() > found);
        assertEquals(top, activity.gallery.getFirstVisiblePosition());
        // Lets the scan end before tearDown destroys the screen.
        waitForScan();
    }

    @Test
    public void selectAllChecksEveryPathAndUnselectAllClearsThem() {
        RecoveryActivity activity = scan();
        CheckBox box = activity.gallery.getAdapter().getView(0, null, activity.gallery).findViewById(R.id.cb);
        box.performClick();
        activity.tabLayout.getTabAt(0).select();
        // Each path once, though it was checked before and the grid lists the media store one twice.
        assertEquals(new HashSet<>(activity.imagesPathAll).size(), RecoveryActivity.checkedItems.size());
        assertTrue(RecoveryActivity.checkedItems.containsAll(activity.imagesPathAll));
        assertEquals(3, activity.tabLayout.getTabCount());
        // A recreated row reads checkedItems, so it shows as checked.
        assertTrue(((CheckBox) activity.gallery.getAdapter().getView(0, null, activity.gallery).findViewById(R.id.cb)).isChecked());
        box.performClick();
        // Unchecking one row removes only that path; tab 1 then clears the rest and hides the save
        // tab.
        assertFalse(RecoveryActivity.checkedItems.contains(box.getTag()));
        activity.tabLayout.getTabAt(1).select();
        assertTrue(RecoveryActivity.checkedItems.isEmpty());
        assertEquals(2, activity.tabLayout.getTabCount());
    }

    @Test
    public void saveCopiesTheCheckedFilesIntoTheChosenFolder() {
        File recovered = new File(storage, "Recovered");
        assertTrue(recovered.mkdirs());
        RecoveryActivity activity = scan();
        // Select all first, so all three distinct paths are saved.
        activity.tabLayout.getTabAt(0).select();
        // The save tab opens a folder picker titled with its current folder, starting at the
        // storage root.
        activity.tabLayout.getTabAt(2).select();
        AlertDialog picker = latestDialog();
        assertEquals(storage.getPath(), title(picker));
        ListView folders = picker.getListView();
        for (int i = 0; i < folders.getCount(); i++) {
            // Clicking an entry by name moves the picker into that folder, which becomes the next
            // dialog's title.
            if ("Recovered".equals(folders.getItemAtPosition(i))) {
                shadowOf(picker).clickOnItem(i);
            }
        }
        assertEquals(recovered.getPath(), title(latestDialog()));
        click(AlertDialog.BUTTON_POSITIVE);
        // The copy runs off the main thread, so the test polls until the bar has advanced once per
        // path and the progress container is hidden again.
        idleUntil(() -> activity.progress.getProgress() == 3 && activity.progressContainer.getVisibility() == View.GONE);
        assertEquals(3, activity.progress.getMax());
        for (File image : Arrays.asList(a, b, m)) {
            // Comparing lengths is enough because the sources are zero-filled files made only to a
            // set length.
            assertEquals(image.length(), new File(recovered, image.getName()).length());
        }
        assertEquals(activity.getString(R.string.saved, 3, recovered.getPath()), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksAndYesLeavesSoTheNextVisitScansAfresh() {
        RecoveryActivity activity = scan();
        activity.tabLayout.getTabAt(0).select();
        // After a finished scan, back asks about resetting the recovery instead of leaving
        // straight away.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.reset_recovery), shadowOf(latestDialog()).getMessage());
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        // Yes followed by destroy must clear the static scan state; a new screen then scans again
        // and finds the same 4 rows.
        controller.pause().stop().destroy();
        assertEquals(0, RecoveryActivity.filesCounted);
        assertTrue(RecoveryActivity.checkedItems.isEmpty());
        assertEquals(4, scan().imagesPathAll.size());
    }

    @Test
    public void sizeRulesFollowThePreferences() throws Exception {
        File dir = new File(storage, "rules");
        // Every size below is a multiple of this unit, so the borders read in units: the
        // assertions place one between 49 and 50 and another between 149 and 150.
        long unit = 8192;
        for (long units : new long[]{1, 49, 50, 149, 150}) {
            file(new File(dir, "u" + units + ".jpg"), units * unit);
        }
        // One byte under a unit, and absent from every expected set.
        file(new File(dir, "u0.jpg"), unit - 1);
        // The same size as u1.jpg but named .thumb, .0 and .jpeg; the default rules accept all
        // three.
        file(new File(dir, "a.thumb"), unit);
        file(new File(dir, "b.0"), unit);
        file(new File(dir, "c.jpeg"), unit);
        file(new File(dir, "x.txt"), 50 * unit);
        // Both are 50 units yet absent from every expected set, so their extension and name
        // exclude them, not their size.
        file(new File(dir, "imgcache1.jpg"), 50 * unit);
        controller = Robolectric.buildActivity(RecoveryActivity.class).setup();
        RecoveryActivity activity = controller.get();
        waitForScan();
        // Made accessible through reflection, then run against the rules directory after each
        // preference change.
        Method getListFiles = RecoveryActivity.class.getDeclaredMethod("getListFiles", File.class);
        getListFiles.setAccessible(true);

        assertEquals(names("u1.jpg", "u49.jpg", "u50.jpg", "u149.jpg", "u150.jpg", "a.thumb", "b.0", "c.jpeg"),
                found(getListFiles, activity, dir));
        // Given a file instead of a directory, the call finds nothing.
        assertEquals(names(), found(getListFiles, activity, a));
        // commit writes synchronously, so the very next call already sees the new values.
        activity.prefs.edit().putBoolean("thumbsize", false).putBoolean("thumbsmall", false).commit();
        // With the byte-size rule and the small class both off, u1 and u49 drop out, along with
        // the one-unit .thumb, .0 and .jpeg files.
        assertEquals(names("u50.jpg", "u149.jpg", "u150.jpg"), found(getListFiles, activity, dir));
        activity.prefs.edit().putBoolean("thumbmedium", false).commit();
        assertEquals(names("u150.jpg"), found(getListFiles, activity, dir));
        activity.prefs.edit().putBoolean("thumblarge", false).putBoolean("thumbsize", true)
                .putString("thumbsizebyte", "49").commit();
        // The large class is off too, but thumbsize is back on with 49, so that rule decides: u50
        // and above stay and u49 itself falls below the cut.
        assertEquals(names("u50.jpg", "u149.jpg", "u150.jpg"), found(getListFiles, activity, dir));
    }

    @Test
    public void checkedRowsAreTaggedAndRestoredByPath() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain Activity hosts the adapter, so ListAdapter works without a RecoveryActivity.
        ListAdapter adapter = new ListAdapter(activity, new ArrayList<>(Arrays.asList(a.getPath(), b.getPath())));
        RecoveryActivity.checkedItems.add(a.getPath());
        View row = adapter.getView(0, null, null);
        CheckBox box = row.findViewById(R.id.cb);
        assertEquals(a.getPath(), box.getTag());
        assertTrue(box.isChecked());
        // The recycled row takes the unchecked path and drops the earlier check.
        adapter.getView(1, row, null);
        assertEquals(b.getPath(), box.getTag());
        assertFalse(box.isChecked());
    }

    /** Starts the screen and waits for the scan's finish dialog. */
    RecoveryActivity scan() {
        controller = Robolectric.buildActivity(RecoveryActivity.class).setup();
        waitForScan();
        return controller.get();
    }

    static void waitForScan() {
        // Done only once isSearch is false and the newest dialog has the finish title, so an
        // earlier wait or cancel dialog doesn't end the wait.
        idleUntil(() -> !RecoveryActivity.isSearch && latestDialog() != null && title(latestDialog())
                .equals(RuntimeEnvironment.getApplication().getString(R.string.searshFnishDialogTitle)));
    }

    static void idleUntil(BooleanSupplier done) {
        // At most 600 rounds of idling plus a 25 ms sleep, about 15 seconds, which gives worker
        // threads real time to post their results.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs anything posted after the final check; then the condition must hold or
        // the test fails.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** The newest dialog, once what is posted to the main looper has run. */
    static AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void click(int button) {
        latestDialog().getButton(button).performClick();
        // Idles so whatever the click posts has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String title(AlertDialog dialog) {
        // valueOf turns a missing title into the text "null" instead of throwing.
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    static File file(File file, long bytes) throws IOException {
        // The result of mkdirs is ignored because the parent folders may already exist.
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength gives the file exactly that many bytes without writing them, so tests
            // control sizes precisely.
            out.setLength(bytes);
        }
        return file;
    }

    /** An image row in the host's media store, with its file written where the row says. */
    static File mediaStoreImage(String name, long bytes) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        Uri row = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The DATA column read back gives the path the new row points at; the file is then created
        // there so the row and the disk agree.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(row, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            assertNotNull(cursor);
            cursor.moveToFirst();
            return file(new File(cursor.getString(0)), bytes);
        }
    }

    private static Set<String> names(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    @SuppressWarnings("unchecked")
    private static Set<String> found(Method getListFiles, RecoveryActivity activity, File dir) throws Exception {
        // Only names are collected, so sets compare regardless of order or folder.
        Set<String> names = new HashSet<>();
        for (File file : (List<File>) getListFiles.invoke(activity, dir)) {
            names.add(file.getName());
        }
        return names;
    }
}
