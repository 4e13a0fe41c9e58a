/*
 * Holds a list of places and an index into it, like browser history: push with save cuts off the
 * forward part and appends, while moveBack and moveFront only shift the index. getBack and
 * getFront peek without moving.
 */
package com.free.hot.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * Back/forward history of the places the viewer has been (for links in HTML and CHM books): the
 * entries before index can be gone back to, those after it forward to.
 */
public class NaviStack {
    private static final int MAX = 50;
    public List<BookUrl> entries = new ArrayList<BookUrl>();
    /** index of the current place in entries, -1 when empty */
    private int index = -1;

    /**
     * Records the current place. With save, it is a new place: the forward entries are dropped
     * and it becomes the current one; else it only updates (or starts) the current entry.
     */
    public void push(BookUrl url, boolean save) {
        if (url == null) {
            return;
        }
        // An empty stack (index -1) always appends, even without save, so the first place is
        // recorded.
        if (save || index < 0) {
            // Drops the forward entries: with [A, B, C] at index 1, pushing D gives [A, B, D] at
            // index 2.
            while (entries.size() > index + 1) {
                entries.remove(entries.size() - 1);
            }
            entries.add(url);
            // At most 50 places; the oldest is dropped, and index is recomputed below so it still
            // points at the new last entry.
            if (entries.size() > MAX) {
                entries.remove(0);
            }
            index = entries.size() - 1;
        } else {
            // Without save the current place is overwritten, for example to store an updated
            // position on the same page.
            entries.set(index, url);
        }
    }

    public boolean canMoveBack() {
        return index > 0;
    }

    public boolean canMoveFront() {
        return index >= 0 && index + 1 < entries.size();
    }

    public BookUrl getBack() {
        return canMoveBack() ? entries.get(index - 1) : null;
    }

    public BookUrl getFront() {
        return canMoveFront() ? entries.get(index + 1) : null;
    }

    public void moveBack() {
        if (canMoveBack()) {
            index--;
        }
    }

    public void moveFront() {
        if (canMoveFront()) {
            index++;
        }
    }
}
