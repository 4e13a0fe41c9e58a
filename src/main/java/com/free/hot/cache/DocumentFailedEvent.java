/*
 * Adds the failing file's path to the base event, so listeners know which open attempt failed.
 */
package com.free.hot.cache;

/**
 * Sent when a file could not be opened; filePath is the file.
 */
public class DocumentFailedEvent extends DocumentEvent {
    public final String filePath;

    public DocumentFailedEvent(String filePath, Object source) {
        super(source);
        this.filePath = filePath;
    }
}
