/*
 * Relies on the TreeSet's start order (Span.compareTo) so scans can stop at the first link that
 * starts past the point of interest.
 */
package com.free.hot.cache;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * An ordered set of links, by start position.
 */
public class RangeList extends TreeSet<HyperLink> {
    /**
     * The links that overlap the reference range; relies on the start order to stop early.
     */
    public RangeList findOverlapping(Span reference) {
        RangeList matches = new RangeList();
        Iterator<HyperLink> it = iterator();
        LongRange tmp = new LongRange();
        while (it.hasNext()) {
            HyperLink candidate = it.next();
            // Every later link starts even later, so none of them can overlap.
            if (candidate.range.start > reference.range.end) {
                break;
            }
            // tmp only receives the intersection, which is thrown away; the second test also
            // accepts a link that holds the reference's start.
            if (candidate.range.intersect(reference.range, tmp) || candidate.range.contains(reference.range.start)) {
                matches.add(candidate);
            }
        }
        return matches;
    }

    public HyperLink findLink(long pos) {
        for (HyperLink l : this) {
            // The first link that starts after pos ends the search, because no later one can cover
            // it.
            if (l.range.start > pos) {
                return null;
            }
            if (l.contains(pos)) {
                return l;
            }
        }
        return null;
    }
}
