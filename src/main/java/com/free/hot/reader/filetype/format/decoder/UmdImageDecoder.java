/*
 * Stands for UMD picture sources but yields nothing: open only clears state and fails, and every
 * page read returns null.
 */
package com.free.hot.reader.filetype.format.decoder;

/**
 * Pictures of a Umd file. Not readable here: the UMD picture reader is not written yet; open reports failure.
 */
public class UmdImageDecoder extends ImageDecoder {
    public UmdImageDecoder(com.free.hot.filetype.ByteSource source) {
    }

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
