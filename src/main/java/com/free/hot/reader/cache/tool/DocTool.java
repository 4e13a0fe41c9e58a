package com.free.hot.reader.cache.tool;

/**
 * Base of the tools that work on the document's pages (dragging, turning).
 */
public abstract class DocTool extends Tool {
}
