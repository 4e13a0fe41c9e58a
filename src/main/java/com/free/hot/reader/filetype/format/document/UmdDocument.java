package com.free.hot.reader.filetype.format.document;

/**
 * a UMD e-book read as text. Not readable here: the UMD text reader is not written yet; open reports failure so the viewer shows that
 * the book cannot be opened.
 */
public class UmdDocument extends BookDocument {
    public UmdDocument(com.free.hot.filetype.ByteSource source) {
        super(source);
    }

    @Override
    public boolean open(String path) {
        close();
        return false;
    }

    @Override
    public CharSequence getFormatName() {
        return "UMD";
    }
}
