/*
 * Knows only its format name: open clears any state and returns false, so a KEB book never becomes
 * open here.
 */
package com.free.hot.reader.filetype.format.document;

/**
 * a KEB e-book read as text. Not readable here: its container format is not documented here; open reports failure so the viewer shows that
 * the book cannot be opened.
 */
public class KebDocument extends BookDocument {
    public KebDocument(com.free.hot.filetype.ByteSource source) {
        super(source);
    }

    @Override
    public boolean open(String path) {
        close();
        return false;
    }

    @Override
    public CharSequence getFormatName() {
        return "KEB";
    }
}
