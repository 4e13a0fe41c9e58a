/*
 * Holds the state shared by the containers. name marks the source as open, chapters is the page
 * list that subclasses fill in during open, and currentIndex is -1 until openPage picks a page.
 * Subclasses call this close to reset all three after clearing their own fields. Page lookups
 * guard against a closed source, returning null or -1 rather than throwing.
 */
package com.free.hot.book.source;

import com.free.hot.filetype.ChapterItem;

import java.io.OutputStream;
import java.util.List;

/**
 * A container of HTML pages (ZIP, EPUB, CHM): its page list, the current page, and access to its
 * resources by href.
 */
public abstract class PageSourceBase {
    /** the container file, while open */
    public String name;
    protected List<ChapterItem> chapters;
    protected int currentIndex = -1;

    public abstract boolean open(String fileName);

    public boolean close() {
        name = null;
        chapters = null;
        currentIndex = -1;
        return true;
    }

    public boolean isOpen() {
        return name != null;
    }

    public CharSequence getTitle() {
        return name;
    }

    public List<ChapterItem> getPages() {
        return chapters;
    }

    public List<ChapterItem> getToc() {
        return chapters;
    }

    public ChapterItem getCurrentPage() {
        // null when closed or before any page has been opened.
        return chapters != null && currentIndex >= 0 && currentIndex < chapters.size() ? chapters.get(currentIndex) : null;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public ChapterItem getFirstPage() {
        return chapters != null && !chapters.isEmpty() ? chapters.get(0) : null;
    }

    public ChapterItem getLastPage() {
        return chapters != null && !chapters.isEmpty() ? chapters.get(chapters.size() - 1) : null;
    }

    /** the index of the page with the given path (ignoring case and a "#fragment"), or -1 */
    public int indexOf(String path) {
        if (chapters == null || path == null) {
            return -1;
        }
        int hash = path.indexOf('#');
        if (hash >= 0) {
            // "/a/b.htm#s2" is compared as "/a/b.htm", and the first page that matches wins.
            path = path.substring(0, hash);
        }
        for (int i = 0; i < chapters.size(); i++) {
            if (path.equalsIgnoreCase(chapters.get(i).path)) {
                return i;
            }
        }
        return -1;
    }

    public boolean openPage(int index) {
        if (chapters != null && index >= 0 && index < chapters.size()) {
            // An out-of-range index or a closed source leaves the current page unchanged and
            // returns false.
            currentIndex = index;
            return true;
        }
        return false;
    }

    public abstract BookParser.CachedFile findResource(String href);

    public abstract boolean writeResource(BookParser.CachedFile found, OutputStream out);
}
