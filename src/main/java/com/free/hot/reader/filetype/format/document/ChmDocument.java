package com.free.hot.reader.filetype.format.document;

/**
 * a CHM help file read as text. Not readable here: its LZX-compressed sections need a CHM decoder, which no library served here provides; open reports failure so the viewer shows that
 * the book cannot be opened.
 */
public class ChmDocument extends BookDocument {
    public ChmDocument() {
        super();
    }

    @Override
    public boolean open(String path) {
        close();
        return false;
    }

    @Override
    public CharSequence getFormatName() {
        return "CHM";
    }
}
