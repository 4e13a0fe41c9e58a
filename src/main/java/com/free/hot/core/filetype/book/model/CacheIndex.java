/*
 * Holds what CacheWriter.readIndex parsed: the header's chapter numbers in a sorted set, and the
 * chapter records in file order.
 */
package com.free.hot.core.filetype.book.model;

import com.free.hot.filetype.book.shelf.BookResult;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The chapter cache file of an online book as CacheWriter.readIndex reads it back: the chapter
 * indices its header lists, and the chapters stored after the header.
 */
public class CacheIndex {
    public Chapters chapterIndex = new Chapters();
    public List<BookResult> bookResults = new ArrayList<BookResult>();

    /** The chapter indices (from 0) a cache file holds. */
    public static class Chapters {
        /**
         * Package-private so readIndex can fill it; containsRange is the only public query on it.
         */
        final TreeSet<Integer> indices = new TreeSet<Integer>();

        /** True when every chapter from first to last (both included) is held. */
        public boolean containsRange(int first, int last) {
            // An empty range, where first is greater than last, returns true without checking
            // anything.
            for (int i = first; i <= last; i++) {
                if (!indices.contains(i)) {
                    return false;
                }
            }
            return true;
        }
    }
}
