/*
 * Base for pointer tools: each tool is bound to one Document between onCreate and onDestroy, and
 * is switched on and off by onActive and onDeactive. Every pointer handler returns false by
 * default, meaning not handled, so a subclass overrides only the events it uses.
 */
package com.free.hot.reader.cache.tool;

import com.free.hot.cache.Document;
import com.free.hot.cache.SketchesRender;
import com.free.hot.cache.ViewerController;

/**
 * A pointer tool of a document (page turning, dragging, selecting): the ToolManager passes the
 * pointer events to the active tool. A tool may draw the page itself through getSketchesRender.
 */
public abstract class Tool {
    /**
     * Set by onCreate and cleared by onDestroy, so it is null outside that span.
     */
    protected Document document;

    public abstract CharSequence getName();

    /** called when the tool is added to a document's manager */
    public void onCreate(Document doc) {
        this.document = doc;
    }

    public void onActive() {
    }

    public void onDeactive() {
    }

    public void onDestroy() {
        document = null;
    }

    public Document getDocument() {
        return document;
    }

    public ViewerController getViewer() {
        // Null before onCreate or after onDestroy, so callers must check it, as TextPanTool does.
        return document == null ? null : document.getViewer();
    }

    /** a render that replaces the document's own while the tool is active, or null */
    public SketchesRender getSketchesRender() {
        return null;
    }

    public boolean onPointDown(int id, int x, int y) {
        return false;
    }

    public boolean onPointMove(int id, int x, int y) {
        return false;
    }

    public boolean onPointUp(int id, int x, int y) {
        return false;
    }

    /**
     * Second-pointer events carry this pointer's index and id together with the first pointer's
     * id.
     */
    public boolean onPoint2Down(int pointerIndex, int pointerId, int pointer1Id, int x, int y) {
        return false;
    }

    public boolean onPoint2Move(int pointerIndex, int pointerId, int pointer1Id, int x, int y) {
        return false;
    }

    public boolean onPoint2Up(int pointerIndex, int pointerId, int pointer1Id, int x, int y) {
        return false;
    }

    public void onLongClick(int x, int y) {
    }
}
