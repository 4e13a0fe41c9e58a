/*
 * Deletes one file or empty folder; a path that does not exist counts as success, while a folder
 * with contents fails and returns false.
 */
package com.free.hot.os.android.util;

import java.io.File;

/** File helpers. */
public final class FileUtil {

    private FileUtil() {
    }

    /** Deletes the file (or empty folder) at path; true when it is gone afterwards. */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File f = new File(path);
        return !f.exists() || f.delete();
    }
}
