/*
 * An immutable result; NOT_FOUND is one shared instance with bounds of -1, so callers check found
 * before reading start or end.
 */
package com.free.hot.cache;

/**
 * Outcome of a text search: whether it was found and the text range [start, end) of the match.
 */
public class SearchResult {
    public static final SearchResult NOT_FOUND = new SearchResult(false, -1L, -1L);

    public final boolean found;
    public final long start;
    public final long end;

    public SearchResult(boolean found, long start, long end) {
        this.found = found;
        this.start = start;
        this.end = end;
    }
}
