/*
 * A snapshot of a file's name, type, size and time, taken once in the constructor, plus static
 * string helpers for paths. The helpers treat backslashes as slashes. resolveFile chains
 * getParentPath, join and normalize to turn an entry path that is relative to its container into a
 * single path.
 */
package com.free.hot.filetype;

import java.io.File;

/**
 * One entry of a directory listing, and helpers for path strings.
 */
public class FileEntry {
    public String name;
    public long size;
    public long timestamp;
    public boolean isDirectory;
    /** a plain file (not a directory) */
    public boolean isFile;
    /** the file this entry was made from */
    public File file;
    /** checked in a list that lets the user pick entries */
    public boolean selected;

    /**
     * Reads the file's state at construction, so later changes on disk are not reflected. A
     * directory's size is recorded as 0.
     */
    public FileEntry(File file) {
        this.file = file;
        name = file.getName();
        isDirectory = file.isDirectory();
        isFile = file.isFile();
        size = isDirectory ? 0 : file.length();
        timestamp = file.lastModified();
    }

    /** size and modification time for a list row, e.g. "12.5K  2026-01-02 03:04" */
    public String getDetail() {
        String sz;
        // Sizes step by 1024: 1023 gives "1023B", 12800 gives "12.5K" and 3145728 gives "3.0M".
        if (size < 1024) {
            sz = size + "B";
        } else if (size < 1024 * 1024) {
            sz = String.format(java.util.Locale.US, "%.1fK", size / 1024.0);
        } else {
            sz = String.format(java.util.Locale.US, "%.1fM", size / (1024.0 * 1024.0));
        }
        // Formats in the device's default time zone with a US locale, so the digits are always
        // ASCII.
        return sz + "  " + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US)
                .format(new java.util.Date(timestamp));
    }

    public int compareName(FileEntry other) {
        return name.compareToIgnoreCase(other.name);
    }

    /** the extension without its dot, or "" when there is none; null for null */
    public static String getExtension(String path) {
        if (path == null) {
            return null;
        }
        String fn = getFileName(path);
        int dot = fn.lastIndexOf('.');
        // Only the last path element is searched. So "dir.v2/readme" gives "", "a.tar.gz" gives
        // "gz", and a leading dot counts, making ".nomedia" give "nomedia".
        return dot >= 0 ? fn.substring(dot + 1) : "";
    }

    /** the last path element */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        String p = path.replace('\\', '/');
        int i = p.lastIndexOf('/');
        // A trailing slash gives "", so "a/b/" returns the empty string.
        return i >= 0 ? p.substring(i + 1) : p;
    }

    /** the file name without its extension */
    public static String getDisplayName(String path) {
        return removeExtension(getFileName(path));
    }

    public static String removeExtension(String name) {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        // The name is kept when its dot belongs to a directory or starts the name: "x.d/file" and
        // ".bashrc" stay as they are, while "a.txt" gives "a".
        return dot > slash && dot > 0 ? name.substring(0, dot) : name;
    }

    /** the directory part of a path without the trailing separator ("" when there is none) */
    public static String getParentPath(String path) {
        if (path == null) {
            return "";
        }
        String p = path.replace('\\', '/');
        int i = p.lastIndexOf('/');
        // A file at the root gets "/" as its parent instead of "": "/a" gives "/".
        if (i == 0) {
            return "/";
        }
        return i > 0 ? p.substring(0, i) : "";
    }

    /** joins a directory and a name with one separator */
    public static String join(String dir, String name) {
        if (dir == null || dir.length() == 0) {
            return name;
        }
        if (name == null || name.length() == 0) {
            return dir;
        }
        boolean a = dir.endsWith("/");
        boolean b = name.startsWith("/");
        // Exactly one separator results either way: "a/" with "/b" and "a" with "b" both give
        // "a/b".
        if (a && b) {
            return dir + name.substring(1);
        }
        return a || b ? dir + name : dir + "/" + name;
    }

    /** resolves "." and ".." elements and turns backslashes into slashes */
    public static String normalize(String path) {
        if (path == null) {
            return null;
        }
        String p = path.replace('\\', '/');
        boolean abs = p.startsWith("/");
        String[] parts = p.split("/");
        java.util.LinkedList<String> out = new java.util.LinkedList<String>();
        // Empty elements from repeated slashes and "." elements are dropped. ".." removes the
        // element before it, and a ".." with nothing before it is dropped, so "../a" gives "a" and
        // "/x/../../y" gives "/y".
        for (String s : parts) {
            if (s.length() == 0 || s.equals(".")) {
                continue;
            }
            if (s.equals("..")) {
                if (!out.isEmpty()) {
                    out.removeLast();
                }
                continue;
            }
            out.add(s);
        }
        // Only a leading slash survives and a trailing one is lost, so "a/b/" gives "a/b", while
        // "/" alone stays "/".
        StringBuilder sb = new StringBuilder(abs ? "/" : "");
        for (int i = 0; i < out.size(); i++) {
            if (i > 0) {
                sb.append('/');
            }
            sb.append(out.get(i));
        }
        return sb.toString();
    }

    /** the file on disk of a "file|entry" path */
    public static String toFilePath(String fullPath) {
        return fullPath == null ? null : ArchivePath.parse(fullPath).path;
    }

    /** the path of an entry relative to its archive's (or html file's) directory */
    public static String resolveFile(String path, String subPath) {
        // A null sub-path gives back the path itself.
        if (subPath == null) {
            return path;
        }
        // An absolute sub-path is returned as it is, without normalising.
        if (subPath.startsWith("/")) {
            return subPath;
        }
        // For example, path "books/x.epub" with sub-path "../img/a.png" gives "img/a.png".
        return normalize(join(getParentPath(path), subPath));
    }
}
