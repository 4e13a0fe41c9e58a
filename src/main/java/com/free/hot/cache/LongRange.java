package com.free.hot.cache;

/**
 * A range of longs, which is conceptually a set of longs, starting at a "start"
 * position, and containing all longs "l" such that "start" <= l < "end"
 */

public final class LongRange implements Comparable {
    @Override
    public int compareTo( Object oth ) {
        return compareStart( (LongRange) oth );
    }

    public LongRange() { reset(); }

    public LongRange( long start, long end ) {
        this.start = start;
        this.end   = end;
    }

    public LongRange( LongRange src ) { start = src.start;  end = src.end; }

    public void reset() { end = 0; start = 0; }

    public boolean isNonEmpty() { return start<end; }

    public void normalize() {
        if( start > end ) {
            long tmp = start; start = end; end = tmp;
        }
    }

    public int compareStart( LongRange oth ) {
        return start < oth.start ? -1
             : start ==oth.start ?  0
                                 :  1;
    }

    @Override
    public boolean equals( Object oth ) {
        // Throws ClassCastException for a non-LongRange argument.
        return start == ((LongRange)oth).start && end == ((LongRange)oth).end;
    }

    /**
     * Writes the overlap into result. Touching ranges such as [0,5) and [5,9) give an empty result
     * and false.
     */
    public boolean intersect( LongRange range, LongRange result ) {
        result.start = start > range.start    ? start    : range.start;
        result.end   = end   < range.end ? end : range.end;
        return result.isNonEmpty();
    }

    /**
     * @return true if "pos" is in this Range
     */
    public boolean contains( long pos ) {
        return start <= pos && pos < end;
    }

    public long start, end;
}
