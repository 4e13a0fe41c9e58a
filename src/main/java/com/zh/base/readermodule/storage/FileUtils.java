/*
 * Static file helpers: recursive delete, a test that is true only for regular files, and a
 * whole-file text read that turns any read failure into an empty string.
 */
package com.zh.base.readermodule.storage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * File helpers of the reader and account code: delete (directories with their contents), exists,
 * and reading a small text file.
 */
public class FileUtils {

    public static boolean delete(String path) {
        // A null path returns false without building a File.
        return path != null && delete(new File(path));
    }

    /** Deletes a file, or a directory with everything in it. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            // Children are deleted first because File.delete fails on a non-empty directory.
            // listFiles returns null when the directory cannot be listed, and then only the final
            // delete is tried. The results of the child deletes are ignored; only the outer delete
            // decides the return value.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean isFileExists(File file) {
        // False for directories, such as a book's directory itself.
        return file != null && file.exists() && file.isFile();
    }

    /** The file's text with its lines joined, trimmed; "" when it cannot be read. */
    public static String readFile(String path) {
        File file = new File(path);
        if (!file.canRead()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so a file with the lines "a" and "b" reads as
                // "ab".
                sb.append(line);
            }
        } catch (IOException e) {
            return "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return sb.toString().trim();
    }
}
