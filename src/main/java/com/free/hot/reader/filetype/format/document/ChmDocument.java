/*
 * Registers CHM as a format name but never opens as text: open clears any state and returns false,
 * so isOpen stays false.
 */
package com.free.hot.reader.filetype.format.document;

/**
 * a CHM help file read as text. Not read as text here: CHM books are shown by the HTML view through
 * ChmBookSource; open reports failure.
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
