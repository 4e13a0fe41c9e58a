/*
 * A sorted set of CharSpan objects with range searches. Both searches walk the spans in set order
 * and return as soon as a span starts beyond the target, so they rely on the set iterating in
 * ascending start order.
 */
package com.free.hot.cache;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * A set of (possibly overlapping) spans of text.
 */

public class SpanSet extends TreeSet<CharSpan> {
    /**
     * Collects valid spans that intersect the reference into a new SpanSet. A span starting
     * exactly at the reference end is still tested. The intersection itself is written into dummy
     * and thrown away.
     */
    public SpanSet findOverlapping( CharSpan referenceSpan ) {
        SpanSet matches = new SpanSet();
        Iterator<CharSpan> it = super.iterator();
        while( it.hasNext() ) {
        	CharSpan candidate = it.next();
            if( candidate.range.start > referenceSpan.range.end )
                return matches;
            if( candidate.isValid() && candidate.intersect(referenceSpan,dummy) )
                matches.add( candidate );
        }
        return matches;
    }

    /**
     * Returns the first valid span, in set order, containing pos, or null.
     */
    public CharSpan findAt( long pos ) {
        if( !isEmpty() ) {
            Iterator<CharSpan> it = super.iterator();
            while( it.hasNext() ) {
            	CharSpan candidate = it.next();
                if( candidate.range.start > pos )
                    return null;
                if( candidate.isValid() && candidate.contains(pos) )
                    return candidate;
            }
        }
        return null;
    }
    /**
     * Scratch receiver for intersect results, shared by every call on this set.
     */
    private CharSpan dummy = new CharSpan();
}
