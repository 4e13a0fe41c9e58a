/*
 * A table-of-contents entry that also turns lists of entries into a compact byte form. encodeList
 * writes a count and then each item's fields in a fixed order, and decodeList reads them back in
 * that same order, so the two must always change together. Items sort by path, ignoring case.
 */
package com.free.hot.filetype;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a table of contents or of a container's inner files: its title and its path (an
 * inner file, a page href, or for EPUB a paragraph index), its level in the tree and whether it
 * is a leaf.
 */
public class ChapterItem implements Comparable<ChapterItem>, java.io.Serializable {
    public String title;
    public String path;
    public short level;
    public boolean leaf = true;
    public boolean expanded;
    public int index;
    public boolean isInternal;

    public ChapterItem() {
    }

    public ChapterItem(String title, String path, short level, boolean leaf) {
        this.title = title;
        this.path = path;
        this.level = level;
        this.leaf = leaf;
    }

    @Override
    public int compareTo(ChapterItem o) {
        // A null path sorts as an empty string, so it comes before any non-empty path.
        String a = path == null ? "" : path;
        String b = o.path == null ? "" : o.path;
        return a.compareToIgnoreCase(b);
    }

    @Override
    public String toString() {
        // Falls back to the path when there is no title; if both are null, the result is null.
        return title != null ? title : path;
    }

    public static byte[] encodeList(List<ChapterItem> items) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bo);
            // A null list is written as count 0, which decodeList reads back as an empty list.
            int n = items == null ? 0 : items.size();
            out.writeInt(n);
            for (int i = 0; i < n; i++) {
                ChapterItem c = items.get(i);
                // writeUTF cannot take null, so a null title or path is written as an empty string
                // and comes back as "". A string that encodes to more than 65535 bytes makes
                // writeUTF throw, and the whole call then returns null.
                out.writeUTF(c.title == null ? "" : c.title);
                out.writeUTF(c.path == null ? "" : c.path);
                out.writeShort(c.level);
                out.writeBoolean(c.leaf);
                out.writeBoolean(c.expanded);
                out.writeInt(c.index);
                out.writeBoolean(c.isInternal);
            }
            out.flush();
            return bo.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Never returns null: null input gives an empty list, and truncated or corrupt data gives the
     * items decoded before the failure.
     */
    public static ArrayList<ChapterItem> decodeList(byte[] data) {
        ArrayList<ChapterItem> res = new ArrayList<ChapterItem>();
        if (data == null) {
            return res;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            int n = in.readInt();
            for (int i = 0; i < n; i++) {
                ChapterItem c = new ChapterItem();
                c.title = in.readUTF();
                c.path = in.readUTF();
                c.level = in.readShort();
                c.leaf = in.readBoolean();
                c.expanded = in.readBoolean();
                c.index = in.readInt();
                c.isInternal = in.readBoolean();
                res.add(c);
            }
        } catch (Exception e) {
        }
        return res;
    }
}
