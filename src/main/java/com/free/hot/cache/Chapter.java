/*
 * Holds a title with start and end positions, and counts as started only once start is above zero.
 */
package com.free.hot.cache;

import java.io.Serializable;

public final class Chapter implements Serializable {
    public String title;
    public long start = 0;
    public long end = 0;

    public boolean isStarted() {
        return start > 0;
    }
}
