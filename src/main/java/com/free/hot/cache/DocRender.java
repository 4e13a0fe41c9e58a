/*
 * Adds picture load and unload steps, each reporting success, to a SketchesRender.
 */
package com.free.hot.cache;

/**
 * The render of picture documents: it loads a page's picture before drawing it.
 */
public interface DocRender extends SketchesRender {
    boolean loadPic(DocObject obj);

    boolean unloadPic(DocObject obj);
}
