/*
 * Static helpers for files named by plain path strings: checks, making folders, recursive
 * deletion, copying or moving, and files in the app's cache folder. A null path makes the boolean
 * helpers return false instead of throwing. copyFile opens the source and hands its stream to
 * save. save writes the target and deletes it again when writing fails. Temporary files are
 * recorded in one shared list until release deletes them.
 */
package com.free.hot.filetype;

import com.zh.base.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** File operations on plain paths. */
public final class FileStorage {
    private static final List<File> tempFiles = new ArrayList<>();

    private FileStorage() {
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isDirectory(String path) {
        return path != null && new File(path).isDirectory();
    }

    /** Creates the folder and its parents; true when it is there afterwards. */
    public static boolean mkdirs(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        // An existing folder counts as success, because File.mkdirs returns false when the folder
        // is already there.
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean delete(String path) {
        return path != null && deleteAllFile(new File(path));
    }

    /** Deletes a file, or a folder with all it holds; true when nothing is left. */
    public static boolean deleteAllFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // Children are deleted first, because File.delete fails on a folder that is not empty.
        // Their results are ignored, so the returned value is this file's own delete, which is
        // false whenever anything below it stayed behind.
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteAllFile(child);
            }
        }
        return file.delete();
    }

    /** The name after the last separator, or null. */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        // Both separator kinds are searched. For "a/b\\c.txt" the indices are 1 and 3, giving
        // "c.txt". With no separator i is -1 and the whole path comes back.
        int i = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(i + 1);
    }

    /**
     * Copies a file (the target's folder is made when missing); with move the source is deleted
     * after the copy. True when the copy is complete.
     */
    public static boolean copyFile(String from, String to, boolean move) {
        if (from == null || to == null || !new File(from).isFile()) {
            return false;
        }
        // Opening the same file for writing would empty it before it is read, so an identical
        // absolute path counts as done at once, and with move the source is kept.
        if (new File(from).getAbsolutePath().equals(new File(to).getAbsolutePath())) {
            return true;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(from);
            if (!save(in, to, true)) {
                return false;
            }
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(in);
        }
        if (move) {
            new File(from).delete();
        }
        return true;
    }

    /** Writes a stream to a file, replacing it; with makeParent the folder is made when missing. */
    public static boolean save(InputStream in, String path, boolean makeParent) {
        if (in == null || path == null) {
            return false;
        }
        File target = new File(path);
        File parent = target.getParentFile();
        if (makeParent && parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            // The input is read in 8 KB chunks and is never closed here; closing it stays with the
            // caller, as copyFile does in its finally block.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            // The output is closed and set to null before the partial target is deleted, so the
            // file is released first and the finally block does not close it a second time.
            closeQuietly(out);
            out = null;
            target.delete();
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /** A file of that name in the app's cache folder. */
    public static File getCacheFile(String name) {
        return new File(AppContext.getContext().getCacheDir(), name);
    }

    /** A new empty temporary file; {@link #release()} deletes it. */
    public static File createTempFile(String prefix, String suffix) throws IOException {
        File dir = getCacheFile("tmp");
        mkdirs(dir.getAbsolutePath());
        File file = File.createTempFile(prefix, suffix, dir);
        // Every use of tempFiles is synchronized on the list itself, so an add never interleaves
        // with the delete-and-clear in release.
        synchronized (tempFiles) {
            tempFiles.add(file);
        }
        return file;
    }

    /** Deletes the temporary files made since the last call. */
    public static void release() {
        synchronized (tempFiles) {
            for (File file : tempFiles) {
                file.delete();
            }
            tempFiles.clear();
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
