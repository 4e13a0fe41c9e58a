/*
 * A plain event that records only which viewer raised it; subclasses add the details.
 */
package com.free.hot.cache;

/**
 * An event the viewer sends to its listeners; source is the viewer that sent it.
 */
public class DocumentEvent {
    public final Object source;

    public DocumentEvent(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }
}
