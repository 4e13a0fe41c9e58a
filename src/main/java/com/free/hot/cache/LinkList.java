/*
 * Adds a name lookup to the start-ordered link set; lookup by offset is left to
 * RangeList.findLink.
 */
package com.free.hot.cache;

/**
 * The links and named anchors of one text document.
 */
public class LinkList extends RangeList {
    /** the link whose text covers the offset */
    public HyperLink findByOffset(long offset) {
        return findLink(offset);
    }

    /** the anchor (or link) with the given name */
    public HyperLink findByName(String name) {
        if (name == null) {
            return null;
        }
        // Scans in start order, so if several links share a name the one starting earliest wins; a
        // null name never matches.
        for (HyperLink l : this) {
            if (name.equals(l.name)) {
                return l;
            }
        }
        return null;
    }
}
