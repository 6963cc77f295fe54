/* Stand-in for the folder picker library yogesh.firzen.filelister, which is not served here. */
package yogesh.firzen.filelister;

import java.io.File;

public interface OnFileSelectedListener {
    void onFileSelected(File file, String path);
}
