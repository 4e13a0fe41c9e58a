/*
 * prepare returns true once the file exists, creating missing directories and an empty file as
 * needed. It returns false for a null path or when the file cannot be created.
 */
package com.zh.base.readermodule.chapter;

import java.io.File;
import java.io.IOException;

/**
 * Makes sure a chapter text file can be opened by the reader: its directory exists, and the
 * file exists (empty when the unpack produced none).
 */
public class ChapterFileHelper {

    public static boolean prepare(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (file.exists()) {
            return true;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }
}
