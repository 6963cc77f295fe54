/*
 * Copies a list of image files into one destination folder on a worker thread, reporting progress
 * through views the caller owns. The constructor copies the path list, so later changes to the
 * caller's list don't affect this run. useNative shows the progress container, then copies the
 * files one by one. Around each copy it posts a "saving" label and a one-step bar increment to the
 * UI thread. At the end it hides the container and shows a toast with the number of copies that
 * succeeded.
 */
package com.es.app.recovery;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

/**
 * Copies the checked images into a folder off the UI thread, showing the progress as it goes
 */
public class SaveRecovered {

    private final Activity activity;
    private final String folder;
    private final ArrayList<String> paths;
    private final ProgressBar progress;
    private final TextView progressText;
    private final LinearLayout progressContainer;

    public SaveRecovered(Activity activity, String folder, ArrayList<String> paths,
                         ProgressBar progress, TextView progressText, LinearLayout progressContainer) {
        this.activity = activity;
        this.folder = folder;
        this.paths = new ArrayList<>(paths);
        this.progress = progress;
        this.progressText = progressText;
        this.progressContainer = progressContainer;
    }

    /**
     * Copies the files with java.nio, one progress step each, then tells how many were saved
     */
    public void useNative() {
        // Shown on the calling thread before the worker starts; this class never sets or resets
        // the bar's maximum, it only adds one step per path.
        progressContainer.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int saved = 0;
                for (String path : paths) {
                    final File source = new File(path);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressText.setText(activity.getString(R.string.saving, source.getName()));
                        }
                    });
                    try {
                        // Each target is named after the source file alone, and REPLACE_EXISTING
                        // overwrites an existing target, so a later source with the same name
                        // replaces the earlier copy.
                        Files.copy(source.toPath(), new File(folder, source.getName()).toPath(),
                                StandardCopyOption.REPLACE_EXISTING);
                        saved++;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Posted after every copy, whether it succeeded or threw, so the bar always
                    // advances by exactly the number of paths.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.incrementProgressBy(1);
                        }
                    });
                }
                // A final copy of the counter, because the anonymous Runnable can only capture
                // effectively final locals.
                final int count = saved;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressContainer.setVisibility(View.GONE);
                        // The count includes successes only; for example, it reads 2 when one of
                        // three copies throws.
                        Toast.makeText(activity, activity.getString(R.string.saved, count, folder),
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).start();
    }
}
