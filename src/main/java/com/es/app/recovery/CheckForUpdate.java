/*
 * Checks in the background whether a newer release exists and, if so, offers to open the app's
 * store listing. The constructor records the installed version name. doInBackground fetches a
 * single version name from the update_url address, or null. onPostExecute runs back on the UI
 * thread, compares that name with the installed one through isNewer, and builds a yes/no dialog
 * only when the fetched name is larger and the screen is not finishing.
 */
package com.es.app.recovery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the update server (string update_url) for the newest version name and, when it is newer
 * than the installed one, offers the app's store page
 */
public class CheckForUpdate extends AsyncTask<Void, Void, String> {

    private final Activity activity;
    private final String installedVersion;

    public CheckForUpdate(Activity activity) throws PackageManager.NameNotFoundException {
        this.activity = activity;
        // Read once, on the thread that creates the task; a package the manager doesn't know
        // surfaces to the caller as NameNotFoundException.
        installedVersion = activity.getPackageManager()
                .getPackageInfo(activity.getPackageName(), 0).versionName;
    }

    /**
     * @return the newest version name, or null when the server can't be read
     */
    @Override
    protected String doInBackground(Void... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection)
                    new URL(activity.getString(R.string.update_url)).openConnection();
            // Both waits are capped at 5000 ms, so an unreachable server ends in an IOException
            // and a null result rather than a task that never finishes.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                // Only the first line of the body is read, then trimmed; an empty body gives null,
                // which onPostExecute treats like a failed request.
                String line = reader.readLine();
                return line == null ? null : line.trim();
            } finally {
                // Runs after try-with-resources has already closed the reader, and releases the
                // connection whether reading succeeded or threw.
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String newestVersion) {
        // isNewer is only reached with a non-null name, and a finishing screen is skipped so no
        // dialog is built over a screen that is closing.
        if (newestVersion == null || !isNewer(newestVersion, installedVersion) || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.update_title));
        builder.setMessage(activity.getString(R.string.update_msg, newestVersion));
        builder.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The market: link carries this app's own package id, so it points at this app's
                // listing.
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName())));
            }
        });
        // With a null listener, No only dismisses the dialog.
        builder.setNegativeButton(activity.getString(R.string.no), null);
        builder.create().show();
    }

    /**
     * Compares dotted version names part by part as numbers; a name that isn't one is not newer.
     */
    static boolean isNewer(String candidate, String installed) {
        String[] a = candidate.split("\\.");
        String[] b = installed.split("\\.");
        try {
            // Shorter names are padded with 0, so 1.0 against 1.0.0 ends the loop equal and gives
            // false, while 1.10 against 1.9 stops at the second part with 10 > 9 and gives true.
            for (int i = 0; i < Math.max(a.length, b.length); i++) {
                int x = i < a.length ? Integer.parseInt(a[i]) : 0;
                int y = i < b.length ? Integer.parseInt(b[i]) : 0;
                // The first differing part decides, so parts after it are never parsed.
                if (x != y) {
                    return x > y;
                }
            }
        } catch (NumberFormatException e) {
            // Reached when a part reached by the loop is not an integer, including the single
            // empty part that an empty name splits into.
            return false;
        }
        return false;
    }
}
