/*
 * Stand-in for the folder picker library yogesh.firzen.filelister, which is not served here: only
 * the members RecoveryActivity calls. It lists the folders of the current folder, goes into one
 * ("..", back up) on a tap, and hands the current folder to the listener on OK.
 */
package yogesh.firzen.filelister;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

public class FileListerDialog {

    public enum FILE_FILTER {DIRECTORY_ONLY}

    private final Context context;
    private File dir;
    private OnFileSelectedListener listener;

    private FileListerDialog(Context context) {
        this.context = context;
    }

    public static FileListerDialog createFileListerDialog(Context context) {
        return new FileListerDialog(context);
    }

    public void setDefaultDir(File dir) {
        this.dir = dir;
    }

    public void setFileFilter(FILE_FILTER filter) {
        // Folders are all this picker lists.
    }

    public void setOnFileSelectedListener(OnFileSelectedListener listener) {
        this.listener = listener;
    }

    public void show() {
        File[] found = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        final File[] folders = found == null ? new File[0] : found;
        Arrays.sort(folders);
        String[] names = new String[folders.length + 1];
        names[0] = "..";
        for (int i = 0; i < folders.length; i++) {
            names[i + 1] = folders[i].getName();
        }
        new AlertDialog.Builder(context)
                .setTitle(dir.getAbsolutePath())
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File next = which == 0 ? dir.getParentFile() : folders[which - 1];
                        if (next != null) {
                            dir = next;
                        }
                        show();
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onFileSelected(dir, dir.getAbsolutePath());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
