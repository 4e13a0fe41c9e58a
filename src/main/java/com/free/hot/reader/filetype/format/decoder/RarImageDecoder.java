package com.free.hot.reader.filetype.format.decoder;

/**
 * Pictures of a Rar file. Not readable here: RAR decompression needs a library no registry here serves; open reports failure.
 */
public class RarImageDecoder extends ImageDecoder {

    @Override
    public boolean open(String path) {
        close();
        return false;
    }

    @Override
    public byte[] getPageData(int index) {
        return null;
    }
}
