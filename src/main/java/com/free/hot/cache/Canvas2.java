package com.free.hot.cache;

/**
 * The surface a page is drawn on; each platform's render knows its own implementation.
 */
public interface Canvas2 {
}
