/*
 * Keeps the layouts of up to eight pages by start offset in an access-ordered map, so each get or
 * put marks an entry as recent and the least recently used page is dropped first.
 */
package com.free.hot.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Recently laid out pages by the text offset they start at, so going back and forth does not lay
 * them out again; the oldest are dropped beyond a few pages.
 */
public class LayoutCache {
    private static final int MAX_PAGES = 8;

    /**
     * The true flag orders entries by access; after each put the map asks removeEldestEntry, so
     * adding a ninth page evicts the one used longest ago.
     */
    private final LinkedHashMap<Long, TextLayout> pages = new LinkedHashMap<Long, TextLayout>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, TextLayout> eldest) {
            return size() > MAX_PAGES;
        }
    };

    public TextLayout get(long offset) {
        return pages.get(offset);
    }

    public void put(long offset, TextLayout layout) {
        pages.put(offset, layout);
    }

    public void clear() {
        pages.clear();
    }
}
