/*
 * Reuses LineBuffer objects through a static list used first-in first-out: obtain takes the head
 * and clears it, or makes a new buffer when the list is empty, and recycle clears a buffer and
 * adds it at the tail. Every method is synchronized on the class, so all threads share one list.
 */
package com.free.hot.cache;

import java.util.LinkedList;
import java.util.List;

/**
 * Avoids creation of many throwaway LineBuffer objects in view layout code.
 */

public final class LineBufferPool {
    public static synchronized LineBuffer obtain() {
        LineBuffer lb;
        if( !pool.isEmpty() ) {
        	lb = pool.get(0);
        	pool.remove(0);
        	// A null head entry is dropped and a fresh buffer is returned instead.
        	if (lb!=null) {
        		lb.clear();
                return lb;
        	}
        }
        return new LineBuffer();
    }

    /**
     * After recycling, the caller must stop using the buffer, because a later obtain hands the
     * same object out again.
     */
    public static synchronized void recycle( LineBuffer lb ) {
        if( lb!=null ) {
            lb.clear();
            pool.add( pool.size(), lb );
        }
    }

    public static synchronized void clearPool() {
        pool.clear();
    }

    private static List<LineBuffer> pool = new LinkedList<LineBuffer>();
}
