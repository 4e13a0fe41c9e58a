/*
 * Represents one place in a book with the text kept for it, and packs lists of such places into a
 * byte form and back. The text helpers build content a character at a time (append,
 * appendSeparator, setText), and reset clears a mark for reuse. toBytes and fromBytes must agree
 * on field order: position, time, chapterIndex, readPercent, content, then a flag and the optional
 * chapterName.
 */
package com.free.hot.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A place in a book: a bookmark, a chapter entry or the last read position. position is the
 * text offset, content the text shown for it.
 */
public class Bookmark2 implements java.io.Serializable {
    /** Row id of the URLS entry (the file) the mark belongs to. */
    public long urlId = 0;
    public long position = 0;
    /** ms since 1970 the mark was made. */
    public long time = 0;
    public String content = "";
    public long chapterIndex = 0;
    public String chapterName;
    /** 0..1 of the book read at this place. */
    public float readPercent = 0f;

    public Bookmark2() {
    }

    /**
     * Stamps time with the current clock; the no-argument constructor leaves time at 0.
     */
    public Bookmark2(long position) {
        this.position = position;
        this.time = System.currentTimeMillis();
    }

    public Bookmark2(long position, String content) {
        this(position);
        setContent(content);
    }

    public void setContent(String content) {
        // Null becomes "", so content set through here never breaks length or appendSeparator.
        this.content = content == null ? "" : content;
    }

    /** Server id of the chapter the mark is in (online books). */
    public long chapterId = 0;

    /** Sets content from the first count characters. */
    public void setText(char[] chars, int count) {
        setContent(new String(chars, 0, count));
    }

    public void append(char ch) {
        content = content + ch;
    }

    /** Appends sep unless content is empty or already ends with it. */
    public void appendSeparator(char sep) {
        // e.g. content "abc" with ' ' gives "abc "; a second call leaves "abc " unchanged, and an
        // empty content stays empty.
        if (content.length() > 0 && content.charAt(content.length() - 1) != sep) {
            content = content + sep;
        }
    }

    public int length() {
        return content.length();
    }

    /** Back to an empty mark at the start of the book, for reuse. */
    public void reset() {
        // time and urlId are not cleared by reset.
        position = 0;
        content = "";
        chapterIndex = 0;
        chapterId = 0;
        chapterName = null;
        readPercent = 0f;
    }

    /** A chapter list as stored in the CHAPTERS column of URLS. */
    public static byte[] toBytes(List<Bookmark2> list) {
        // Only the fields below are written; urlId and chapterId are not part of the byte form and
        // come back as 0. A string whose modified UTF-8 form exceeds 65535 bytes makes writeUTF
        // throw, and the whole list then yields null.
        if (list == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(list.size());
            for (Bookmark2 mark : list) {
                out.writeLong(mark.position);
                out.writeLong(mark.time);
                out.writeLong(mark.chapterIndex);
                out.writeFloat(mark.readPercent);
                out.writeUTF(mark.content == null ? "" : mark.content);
                out.writeBoolean(mark.chapterName != null);
                if (mark.chapterName != null) {
                    out.writeUTF(mark.chapterName);
                }
            }
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** The list written by {@link #toBytes(List)}; null for data that is not such a list. */
    public static ArrayList<Bookmark2> fromBytes(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            int count = in.readInt();
            // A negative count means the bytes are not a list.
            if (count < 0) {
                return null;
            }
            // The capacity is capped so that a huge count read from bad data does not reserve a
            // huge array up front. Reading past the end then throws EOFException, and the method
            // returns null.
            ArrayList<Bookmark2> list = new ArrayList<>(Math.min(count, 4096));
            for (int i = 0; i < count; i++) {
                Bookmark2 mark = new Bookmark2();
                mark.position = in.readLong();
                mark.time = in.readLong();
                mark.chapterIndex = in.readLong();
                mark.readPercent = in.readFloat();
                mark.content = in.readUTF();
                // The flag written by toBytes tells whether a chapterName follows; without it
                // chapterName stays null.
                if (in.readBoolean()) {
                    mark.chapterName = in.readUTF();
                }
                list.add(mark);
            }
            return list;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return content;
    }
}
