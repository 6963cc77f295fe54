package com.es.app.recovery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

import yogesh.firzen.filelister.FileListerDialog;
import yogesh.firzen.filelister.OnFileSelectedListener;

/**
 * Scans every storage volume for image files, shows them in a grid and lets the user check items
 * and save them to a chosen folder. The static lists and flags outlive this instance, so
 * destroyData must reset them before another scan can start cleanly.
 */
public class RecoveryActivity extends MasterActivity {
    public static ArrayList<String> checkedItems = new ArrayList<>();
    public static ArrayList<String> foundFolders = new ArrayList<>();
    public static ArrayList<String> foundFiles = new ArrayList<>();
    static Boolean isSearch = true;
    public static int filesCounted = 0;
    public ArrayList<Object> storagePaths = new ArrayList<>();
    ArrayList<String> imagesPath = new ArrayList<>();
    ArrayList<String> imagesPathAll = new ArrayList<>();
    ProgressBar progress;
    TextView progressFolder;
    LinearLayout progressContainer;
    TabLayout tabLayout;
    GridView gallery;
    FileListerDialog fileListerDialog;
    private Thread searchThread;
    // Scan threads of this screen that have not yet counted all their files.
    private int threadsLeft;
    private int index = 0;
    private float ratio = 0;
    private Handler handler;
    int lastVisibleItem = 0;
    static boolean endSave;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recovery);
        MasterActivity();
        handler = new Handler();





        setTitle(getString(R.string.recoverActivityDefaultTitle));
        progressContainer = findViewById(R.id.progressContainer);
        progress = findViewById(R.id.progress);
        progressFolder = findViewById(R.id.progressFolder);
        gallery = findViewById(R.id.gallery);

        startRecovery();

        tabLayout = findViewById(R.id.tab_layout);
        // Add the select all and unselect all tabs
        TabLayout.Tab selectAll = tabLayout.newTab();
        selectAll.setText(getString(R.string.selectAll));
        selectAll.setTag("selectAll");
        tabLayout.addTab(selectAll);

        TabLayout.Tab unselectAll = tabLayout.newTab();
        unselectAll.setText(getString(R.string.unselectAll));
        unselectAll.setTag("unselectAll");
        tabLayout.addTab(unselectAll);

        tabLayout.setSelectedTabIndicatorHeight(0);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setSelected(false);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabActions(String.valueOf(tab.getTag()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting repeats the action, so tapping the same tab twice works.
                tabActions(String.valueOf(tab.getTag()));
            }



        });

        fileListerDialog = FileListerDialog.createFileListerDialog(this);
        // The first storage path is the starting folder for the save picker.
        fileListerDialog.setDefaultDir(new File(String.valueOf(getStoragePaths(this).get(0))));
        fileListerDialog.setFileFilter(FileListerDialog.FILE_FILTER.DIRECTORY_ONLY);
        fileListerDialog.setOnFileSelectedListener(new OnFileSelectedListener() {
            @Override
            public void onFileSelected(File file, String path) {
                progress.setProgress(0);
                // One progress step per checked item.
                progress.setMax(checkedItems.size());
                new SaveRecovered(RecoveryActivity.this, path, checkedItems, progress, progressFolder, progressContainer).useNative();
            }

        });

        gallery.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastVisibleItem = firstVisibleItem;
            }
        });

    }



    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The message depends on whether the scan is still running.
        if (isSearch.equals(false)) {
            builder.setMessage(getString(R.string.reset_recovery));
        } else {
            builder.setMessage(getString(R.string.cancel_recovery));
        }
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int id) {
                admobLoader.rewardVideoAd();
                RecoveryActivity.this.finish();
            }
        });
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onDestroy() {
        // Runs before super so the static state is cleared and running scan loops stop at their
        // next isSearch check.
        destroyData();
        super.onDestroy();
    }


    public void destroyData() {

        imagesPathAll.clear();
        checkedItems.clear();
        imagesPath.clear();
        // Under the scan threads' lock, so a thread of this destroyed screen adds nothing after the
        // reset. false makes every worker loop skip its remaining files.
        synchronized (RecoveryActivity.class) {
            foundFiles.clear();
            foundFolders.clear();
            isSearch = false;
            filesCounted = 0;
        }
        index = 0;
        ratio = 0;
        progress.setProgress(0);
        progress.setMax(0);
    }


    public void startRecovery() {

        // With no file counted yet, searching is re-enabled. Otherwise a
        // finished or stopped scan returns without rescanning.
        if (filesCounted == 0) {
            isSearch = true;
        }
        if (isSearch.equals(false)) {
            return;
        }

        imagesPath = getImagesPath(this);
        storagePaths = getStoragePaths(this);
        getDiskDir();
        progress.setProgress(0);
        // Media store paths seed both lists, which is why the progress maximum subtracts
        // imagesPath.size().
        imagesPathAll.addAll(imagesPath);
        foundFiles.addAll(imagesPath);
        // One thread per storage path. All threads share the static lists and counters, which they
        // change only while holding the class lock.
        threadsLeft = storagePaths.size();
        for (final Object storagePath : storagePaths) {
            searchThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    List<File> files = getListFiles(new File(String.valueOf(storagePath)));
                    for (final File file : files) {
                        if (isSearch) {
                            synchronized (RecoveryActivity.class) {
                                // A thread of a destroyed screen stops, so it counts nothing into
                                // the next scan.
                                if (isDestroyed()) break;
                                filesCounted++;
                            }
                            // The maximum counts only files found by the walks, since the media
                            // store entries are seeded in first. It keeps growing while other
                            // threads add files.
                            progress.setMax(foundFiles.size() - imagesPath.size());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progress.setProgress(filesCounted);
                                    imagesPathAll.add(file.toString());
                                    DecimalFormat df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.ROOT));
                                    // Directories seen per file found, rounded to one decimal.
                                    // Float.parseFloat rejects the comma and the non-ASCII digits
                                    // of some locales, so the root locale's symbols are used,
                                    // which give ASCII digits and a dot. With 30 directories and
                                    // 100 files the ratio is 0.3, and the fifth update (index 4)
                                    // shows directory (int)(0.3 * 5) = 1.
                                    ratio = Float.parseFloat(df.format(foundFolders.size() / (float)foundFiles.size()));
                                    int folderIndex = (int) (ratio * (index + 1));
                                    // index only advances while the computed position is still
                                    // inside foundFolders, so the label never reads past the end.
                                    if (folderIndex < foundFolders.size()) {
                                        progressFolder.setText(getString(R.string.progressText, foundFolders.get(folderIndex)));
                                        index++;
                                    }
                                    // Display ADS after each 250 scanned file
                                    if (filesCounted % 250 == 0) {
                                        admobLoader.rewardVideoAd();
                                    }
                                    if (progressContainer.getVisibility() == View.GONE) {
                                        progressContainer.setVisibility(View.VISIBLE);
                                    }
                                    setTitle(getString(R.string.filesFound, imagesPathAll.size()));
                                    // Rebuilt for every found file. lastVisibleItem, updated by
                                    // the scroll listener, keeps the grid near where the user was;
                                    // it is set after the adapter, which resets the position.
                                    ListAdapter adapter = new ListAdapter(RecoveryActivity.this, imagesPathAll);
                                    gallery.setSmoothScrollbarEnabled(true);
                                    gallery.setAdapter(adapter);
                                    gallery.setSelection(lastVisibleItem);
                                    adapter.notifyDataSetChanged();
                                    gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                            loadPhoto(imagesPathAll.get(position), imagesPathAll.get(position));

                                        }


                                    });

                                }

                            });
                            try {
                                // Pauses 200 ms per file to pace UI updates, so 300 files take at
                                // least 60 s on one thread.
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                    // The scan ends when the last thread has counted its files, also when no walk
                    // found any. The dialog is posted to the main thread because this runs on the
                    // worker.
                    synchronized (RecoveryActivity.class) {
                        if (--threadsLeft == 0 && !isDestroyed()) {
                            isSearch = false;
                            showFinishDialog(getString(R.string.searshFnishDialogTitle),  getString(R.string.searshFnishDialogMsg, imagesPathAll.size()), RecoveryActivity.this);
                        }
                    }
                }
            });
            searchThread.start();

        }

    }


    /**
     * Add the external cache directory and the system root directory to the storage paths
     * when the external storage is usable.
     */
    public void getDiskDir() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            storagePaths.add(getExternalCacheDir().getPath());
            storagePaths.add(Environment.getRootDirectory().getPath());
        }
    }

    /**
     * Get List of images from the media store
     *
     * @param activity activity used to query the content resolver
     * @return List of images path
     */
    public static ArrayList<String> getImagesPath(Activity activity) {
        Uri uri;
        Cursor cursor;
        int column_index_data;
        ArrayList<String> listOfAllImages = new ArrayList<String>();
        String absolutePathOfImage = null;
        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // The DATA column holds the file path. Rows are added in cursor order and duplicates are
        // kept.
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.Images.Media.DATA};

        cursor = activity.getContentResolver().query(uri, projection, null,
                null, null);

        column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        while (cursor.moveToNext()) {
            absolutePathOfImage = cursor.getString(column_index_data);
            listOfAllImages.add(absolutePathOfImage);
        }
        cursor.close();
        return listOfAllImages;
    }

    /**
     * Get List of storage volume paths
     *
     * @param context context used to get the storage service
     * @return List of external storage path
     */
    public static ArrayList<Object> getStoragePaths(Context context) {
        ArrayList<Object> rv = new ArrayList<>();
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            Class<?>[] paramClasses = {};
            // getVolumePaths is reached by reflection. Any failure is logged and the list falls
            // back to the primary external storage directory.
            Method getVolumePathsMethod = sm.getClass().getMethod("getVolumePaths", paramClasses);
            Object[] params = {};
            Object invoke = getVolumePathsMethod.invoke(sm, params);
            if (invoke != null && ((String[]) invoke).length > 0) {
                rv.addAll(Arrays.asList((String[]) invoke));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The list is empty only when both sources fail. onCreate reads element 0 without
        // checking.
        if (rv.size() == 0 && Environment.getExternalStorageDirectory() != null) {
            rv.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        return rv;
    }

    /**
     * Get List of image files found under a directory
     *
     * @param parentDir directory to scan
     * @return List of files matching the user's size preferences
     */
    private List<File> getListFiles(File parentDir) {
        List<File> inFiles = new ArrayList<>();
        Queue<File> files = new LinkedList<>();
        // A zero directory length, or a volume that can't be listed, skips the whole volume. The
        // walk is breadth-first through the queue and stops once the screen is destroyed.
        long size = parentDir.length();
        if (size > 0 && parentDir.listFiles() != null) {
            files.addAll(Arrays.asList(parentDir.listFiles()));
            while (!files.isEmpty() && !isDestroyed()) {
                File file = files.remove();
                if (file.isDirectory() && file.length() > 0) {
                    // listFiles returns null for unreadable directories; those are neither
                    // recorded nor descended into.
                    if (file.listFiles() != null) {
                        synchronized (RecoveryActivity.class) {
                            if (!isDestroyed()) foundFolders.add(file.getAbsolutePath());
                        }
                        files.addAll(Arrays.asList(file.listFiles()));
                    }
                } else if (((file.length() > 0 && file.getName().endsWith(".jpeg")||file.getName().endsWith(".jpg") || file.getName().endsWith(".png") || file.getName().endsWith(".thumb") || file.getName().endsWith(".0")) && !file.getName().startsWith("imgcache"))) {
                    // Size in 8192-byte units: 100000 bytes gives 12, the small bucket. Small is
                    // 1–49, medium 50–149 (409600 bytes and up), large 150+. Files under 8192
                    // bytes give 0 and never match the three buckets.
                    long fileLength = file.length() / 8192;
                    if (prefs.getBoolean("thumbsmall", true) && fileLength > 0 && fileLength < 50 && !inFiles.contains(file)) {
                        inFiles.add(file);
                    }
                    if (prefs.getBoolean("thumbmedium", true) && fileLength >= 50 && fileLength < 150 && !inFiles.contains(file)) {
                        inFiles.add(file);
                    }
                    if (prefs.getBoolean("thumblarge", true) && fileLength >= 150 && !inFiles.contains(file)) {
                        inFiles.add(file);
                    }
                    // The threshold preference is compared in the same 8192-byte units and must
                    // parse as an integer. The contains checks keep a file from being added twice
                    // when several rules match.
                    if (prefs.getBoolean("thumbsize", true) && fileLength>Integer.parseInt(prefs.getString("thumbsizebyte", getString(R.string.pref_default_thumbsize))) && !inFiles.contains(file)) {
                        inFiles.add(file);
                    }
                }

            }
        }
        // Appending here raises the progress maximum used by the scan threads. A destroyed
        // screen's walk appends nothing to the next scan's list.
        synchronized (RecoveryActivity.class) {
            for (int i = 0; i < inFiles.size() && !isDestroyed(); i++) {
                foundFiles.add(inFiles.get(i).getPath());
            }
        }
        return inFiles;
    }

    /**
     * Make a finish Dialog when finish Searching process
     *
     * @param title   Alert Dialog titel
     * @param msg     Alert Dialog message
     * @param context Start point of the application
     */
    public void showFinishDialog(final String title, final String msg, final Context context) {
        // Posted through the main-thread handler because scan threads call this. The dialog is
        // skipped once the activity is finishing.
        handler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(true);
                builder.setTitle(title);
                builder.setMessage(msg);
                builder.setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog dialog = builder.create();
                if (!(RecoveryActivity.this.isFinishing()) && dialog != null){
                    dialog.show();
                }


                // The progress area is hidden only when the folder label already has text.
                if (progressFolder.length() > 0){
                    progressContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * @param requestCode  check permission
     * @param permissions  get list of requested permission
     * @param grantResults get if requested permission is granted
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 123: {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "GET_ACCOUNTS Denied", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Toggles the path stored in the view's tag. Unchecking is always allowed, but checking waits
     * until the scan ends. Removing the last item drops the save tab.
     */
    public void addItems(View v) {
        if (v.getTag() != null) {
            if (checkedItems.contains(v.getTag().toString())) {
                checkedItems.remove(v.getTag().toString());
                if (checkedItems.size() == 0) {
                    removeSaveTab();
                }
            } else {
                if (isSearch.equals(true)) {
                    showFinishDialog(getString(R.string.saveWaitTitle), getString(R.string.saveWaitMsg),  RecoveryActivity.this);
                    progressContainer.setVisibility(View.VISIBLE);
                } else {
                    checkedItems.add(v.getTag().toString());
                    addSaveTab();
                }

            }
        }
    }

    public void tabActions(String tagAction) {
        switch (tagAction) {
            case "selectAll":
                if (isSearch.equals(true)) {
                    showFinishDialog(getString(R.string.waitToFinishScanTitle), getString(R.string.waitToFinishScanMsg),  RecoveryActivity.this);
                    progressContainer.setVisibility(View.VISIBLE);
                } else {
                    // Runs only when not every found item is already checked. Each path is added
                    // once, also one checked before or listed twice in the grid.
                    if (imagesPathAll.size() > 0 && checkedItems.size() < imagesPathAll.size()) {
                        LinkedHashSet<String> paths = new LinkedHashSet<>(imagesPathAll);
                        checkedItems.removeAll(paths);
                        checkedItems.addAll(paths);
                        addSaveTab();
                    }
                    reloadAdapter();
                }
                break;
            case "unselectAll":
                checkedItems.clear();
                removeSaveTab();
                reloadAdapter();

                break;
            case "saveToFolder":
                fileListerDialog.show();
                break;

        }
    }

    public void reloadAdapter() {
        ListAdapter adapter = new ListAdapter(RecoveryActivity.this, imagesPathAll);
        gallery.setAdapter(adapter);
        gallery.setSmoothScrollbarEnabled(true);
        adapter.notifyDataSetChanged();
    }

    private void removeSaveTab() {
        // The save tab is always at index 2, after the two fixed tabs.
        if (tabLayout.getTabAt(2) != null) {
            tabLayout.removeTab(tabLayout.getTabAt(2));
        }
    }

    private void addSaveTab(){
        // Add the save tab once items are checked, then color the last tab
        if (checkedItems.size() > 0 && tabLayout.getTabCount() <3) {
            TabLayout.Tab saveToFolder = tabLayout.newTab();
            saveToFolder.setText(getString(R.string.savetofolder));
            saveToFolder.setTag("saveToFolder");

            tabLayout.addTab(saveToFolder);

        }

        // Child 0 of the TabLayout is its tab strip. The last tab is the save tab once it has been
        // added.
        LinearLayout tabStrip = ((LinearLayout) tabLayout.getChildAt(0));
        tabStrip.getChildAt(tabLayout.getTabCount()-1).setBackgroundColor(getResources().getColor(R.color.tabSaveColor));

    }
}
