/*
 * Writes and reads back a chapter cache stream. writeHeader puts one "KOC
 * user=..;book=..;chapter=.." line first; after it comes either raw chapter text from writeBook or
 * one JSON record per chapter from writeChapter. readIndex expects that layout: it takes the
 * header's chapter list, then parses every later line as a JSON record and skips lines that are
 * not. ChapterIndex.load recognises the same header prefix.
 */
package com.free.hot.core.filetype.book.model;

import com.free.hot.filetype.book.shelf.BookResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a chapter cache file of an online book: a header line that names the user, the book and
 * the chapter index, then the chapter's text (UTF-8).
 */
public class CacheWriter {

    /**
     * Marks the header line. readIndex returns an empty result when the stream does not start with
     * it.
     */
    public static final String HEADER_PREFIX = "KOC ";

    public void writeHeader(OutputStream os, String userId, String bookName, String chapterIndex)
            throws IOException {
        // Values pass through clean, so a newline or ';' inside them cannot break the line or
        // start a new field; for example book "a;b" is written as book=a,b. A null value becomes
        // empty.
        String header = HEADER_PREFIX + "user=" + clean(userId) + ";book=" + clean(bookName)
                + ";chapter=" + clean(chapterIndex) + "\n";
        os.write(header.getBytes("UTF-8"));
    }

    /**
     * Writes only the content text, with no record framing. It flushes even when there is nothing
     * to write, and a null chapter or null content writes nothing.
     */
    public void writeBook(OutputStream os, BookResult chapter) throws IOException {
        if (chapter != null && chapter.content != null) {
            os.write(chapter.content.getBytes("UTF-8"));
        }
        os.flush();
    }

    /**
     * Appends one chapter record (a JSON line: index, ids, name, volume, address, pages, text) to a
     * cache stream; false when it could not be written.
     */
    public boolean writeChapter(OutputStream os, BookResult chapter) {
        // Reports false instead of throwing when the stream or the chapter is null.
        if (os == null || chapter == null) {
            return false;
        }
        try {
            JSONObject o = new JSONObject();
            o.put("i", chapter.index);
            // putOpt leaves a key out when its value is null, and readIndex's optString defaults
            // then give null back for it.
            o.putOpt("id", chapter.chapterId);
            o.putOpt("n", chapter.chapterName);
            o.putOpt("v", chapter.volumeId);
            o.putOpt("u", chapter.url);
            o.put("s", chapter.startPage);
            o.put("e", chapter.endPage);
            o.putOpt("c", chapter.content);
            // One record per line holds because JSONObject.toString escapes newlines inside
            // strings.
            os.write((o.toString() + "\n").getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Reads a cache file back: the chapter indices of its header (writeHeader) and the chapter
     * records (writeChapter) after it.
     */
    public CacheIndex readIndex(InputStream in) throws IOException {
        CacheIndex index = new CacheIndex();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line = reader.readLine();
        // An empty stream, or one without the header, gives an empty CacheIndex rather than an
        // error, and no records are read.
        if (line == null || !line.startsWith(HEADER_PREFIX)) {
            return index;
        }
        int at = line.indexOf("chapter=");
        if (at >= 0) {
            // Takes everything after "chapter=" up to the end of the line, so chapter must be the
            // last header field, as writeHeader writes it. Numbers that do not parse are skipped.
            for (String n : line.substring(at + "chapter=".length()).split(",")) {
                try {
                    index.chapterIndex.indices.add(Integer.parseInt(n.trim()));
                } catch (NumberFormatException e) {
                }
            }
        }
        while ((line = reader.readLine()) != null) {
            try {
                // Each line must be a whole JSON record. Lines that are not, or that lack the "i"
                // key, are skipped by the catch.
                JSONObject o = new JSONObject(line);
                BookResult r = new BookResult();
                r.index = o.getInt("i");
                r.chapterId = o.optString("id", null);
                r.chapterName = o.optString("n", null);
                r.volumeId = o.optString("v", null);
                r.url = o.optString("u", null);
                // Missing page numbers read back as 0.
                r.startPage = o.optInt("s");
                r.endPage = o.optInt("e");
                r.content = o.optString("c", null);
                index.bookResults.add(r);
            } catch (JSONException e) {
            }
        }
        return index;
    }

    private static String clean(String value) {
        return value == null ? "" : value.replace('\n', ' ').replace(';', ',');
    }
}
