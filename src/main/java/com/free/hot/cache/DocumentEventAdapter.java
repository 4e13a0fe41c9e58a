package com.free.hot.cache;

/**
 * A viewer event listener that ignores every event; subclasses override the ones they handle.
 */
public class DocumentEventAdapter implements ThemeListener {
}
