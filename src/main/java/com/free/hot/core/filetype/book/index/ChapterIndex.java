package com.free.hot.core.filetype.book.index;

import com.free.hot.core.filetype.book.model.CacheWriter;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * Which chapters of a book are cached on the device: text lines "bookId=0,1,2,5", one per book,
 * at the start of the book's chapter cache file (BookDataManager.getKocPath), or the header line a
 * batch download writes there (CacheWriter.writeHeader, with the book id); reading stops at the
 * first line of another form, where the cached chapter data may follow.
 */
public class ChapterIndex {
    private final Map<String, TreeSet<Integer>> chapters = new LinkedHashMap<>();

    /** The index read from a file, or null when there is no such file. */
    public static ChapterIndex load(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        ChapterIndex index = new ChapterIndex();
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.startsWith(CacheWriter.HEADER_PREFIX)) {
                    // a batch download's header (CacheWriter): "KOC user=..;book=<bookId>;chapter=0,1,2"
                    String book = null;
                    String list = "";
                    for (String part : line.substring(CacheWriter.HEADER_PREFIX.length()).split(";")) {
                        if (part.startsWith("book=")) {
                            book = part.substring(5);
                        } else if (part.startsWith("chapter=")) {
                            list = part.substring(8);
                        }
                    }
                    if (book == null || !list.matches("[0-9,]*")) {
                        break;
                    }
                    line = book + "=" + list;
                }
                int eq = line.indexOf('=');
                if (eq <= 0 || !line.substring(eq + 1).matches("[0-9,]*")) {
                    break;
                }
                TreeSet<Integer> set = new TreeSet<>();
                for (String n : line.substring(eq + 1).split(",")) {
                    try {
                        if (n.trim().length() > 0) {
                            set.add(Integer.parseInt(n.trim()));
                        }
                    } catch (NumberFormatException e) {
                    }
                }
                index.chapters.put(line.substring(0, eq), set);
            }
            return index;
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public boolean save(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        Writer out = null;
        try {
            // The index lines that load reads are written anew; a batch download's header keeps its
            // place at the top, and what follows them (the cached chapter data) is kept as it was.
            byte[] data = new byte[0];
            StringBuilder headers = new StringBuilder();
            if (file.isFile()) {
                data = new byte[(int) file.length()];
                DataInputStream in = new DataInputStream(new FileInputStream(file));
                in.readFully(data);
                in.close();
                int at = 0;
                while (at < data.length) {
                    int end = at;
                    while (end < data.length && data[end] != '\n') {
                        end++;
                    }
                    String line = new String(data, at, end - at, "UTF-8");
                    int eq = line.indexOf('=');
                    if (line.startsWith(CacheWriter.HEADER_PREFIX)) {
                        headers.append(line).append('\n');
                    } else if (eq <= 0 || !line.substring(eq + 1).matches("[0-9,]*")) {
                        break;
                    }
                    at = Math.min(end + 1, data.length);
                }
                data = Arrays.copyOfRange(data, at, data.length);
            }
            FileOutputStream os = new FileOutputStream(file);
            out = new OutputStreamWriter(os, "UTF-8");
            out.write(headers.toString());
            for (Map.Entry<String, TreeSet<Integer>> e : chapters.entrySet()) {
                StringBuilder line = new StringBuilder(e.getKey()).append('=');
                boolean first = true;
                for (Integer n : e.getValue()) {
                    if (!first) {
                        line.append(',');
                    }
                    line.append(n);
                    first = false;
                }
                out.write(line.append('\n').toString());
            }
            out.flush();
            os.write(data);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public void add(String bookId, int chapter) {
        TreeSet<Integer> set = chapters.get(bookId);
        if (set == null) {
            set = new TreeSet<>();
            chapters.put(bookId, set);
        }
        set.add(chapter);
    }

    /** How many chapters of the book are cached; with after >= 0 only those past chapter after. */
    public int count(String bookId, int after) {
        TreeSet<Integer> set = chapters.get(bookId);
        if (set == null) {
            return 0;
        }
        return after < 0 ? set.size() : set.tailSet(after, false).size();
    }

    public boolean contains(String bookId, int chapter) {
        TreeSet<Integer> set = chapters.get(bookId);
        return set != null && set.contains(chapter);
    }

    /**
     * The last chapter (counted from 0) of the unbroken run of cached chapters from the first one,
     * or -1 when the first chapter is not cached.
     */
    public int getChapterIndex(String bookId) {
        TreeSet<Integer> set = chapters.get(bookId);
        int last = -1;
        if (set != null) {
            while (set.contains(last + 1)) {
                last++;
            }
        }
        return last;
    }
}
