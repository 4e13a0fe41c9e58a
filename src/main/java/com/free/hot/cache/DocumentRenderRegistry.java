/*
 * Keeps a static map from document type to render and takes the class lock on every access, so
 * views can register from one thread while documents look up from another.
 */
package com.free.hot.cache;

/**
 * The render each document type (1 text, 2 HTML, 3 pictures, 4 EPUB) is drawn with; the views
 * register their renders, documents are created with the registered one.
 */
public final class DocumentRenderRegistry {
    private static final java.util.Map<Integer, SketchesRender> renders = new java.util.HashMap<Integer, SketchesRender>();

    private DocumentRenderRegistry() {
    }

    public static synchronized void register(int docType, SketchesRender render) {
        // Registering a type again replaces its previous render.
        renders.put(docType, render);
    }

    public static synchronized void unregister(int docType) {
        renders.remove(docType);
    }

    public static synchronized SketchesRender getRender(int docType) {
        // Null for a type with no registered render; HtmlDocument.open still builds a document in
        // that case, but it has no view.
        return renders.get(docType);
    }
}
