/*
 * A one-method drawing contract; PdfDocument.draw forwards to it and passes itself as doc.
 */
package com.free.hot.cache;

/**
 * Draws a document's current page onto a canvas: bounds is the page area, clipRect the part to
 * redraw.
 */
public interface SketchesRender {
    void draw(Canvas2 canvas, Document doc, Rect2 bounds, Rect2 clipRect);
}
