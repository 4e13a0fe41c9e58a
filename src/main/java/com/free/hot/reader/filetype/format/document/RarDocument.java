package com.free.hot.reader.filetype.format.document;

/**
 * a RAR archive of text files read as text. Not readable here: RAR decompression needs a library no registry here serves; open reports failure so the viewer shows that
 * the book cannot be opened.
 */
public class RarDocument extends BookDocument {
    public RarDocument() {
        super();
    }

    @Override
    public boolean open(String path) {
        close();
        return false;
    }

    @Override
    public CharSequence getFormatName() {
        return "RAR";
    }
}
