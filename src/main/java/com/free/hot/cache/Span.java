/*
 * Spans order by start, then by end, so RangeList can stop its scans early; validity, containment
 * and intersection are all handed to the LongRange.
 */
package com.free.hot.cache;

/**
 * A marked range of text positions [range.start, range.end).
 */
public class Span implements Comparable<Span> {
    public LongRange range = new LongRange();

    public Span() {
    }

    public Span(long start, long end) {
        range.start = start;
        range.end = end;
    }

    public boolean isValid() {
        return range.isNonEmpty();
    }

    public boolean contains(long pos) {
        return range.contains(pos);
    }

    /** same as contains: whether pos lies in this span */
    public boolean covers(long pos) {
        return range.contains(pos);
    }

    public boolean intersect(Span other, Span result) {
        return range.intersect(other.range, result.range);
    }

    @Override
    public int compareTo(Span o) {
        int c = range.compareStart(o.range);
        if (c != 0) {
            return c;
        }
        // When start and end are both equal, distinct objects are ordered by identity hash, so a
        // TreeSet keeps both instead of treating them as one; only the same object compares as 0.
        return range.end < o.range.end ? -1 : (range.end == o.range.end ? (this == o ? 0 : System.identityHashCode(this) < System.identityHashCode(o) ? -1 : 1) : 1);
    }
}
