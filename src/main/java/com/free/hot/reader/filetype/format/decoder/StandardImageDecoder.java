/*
 * Presents one image file as a one-page source. open checks that the ByteSource opens the path and
 * is non-empty, then names the page after the file; getPageData copies the whole file into a fresh
 * array.
 */
package com.free.hot.reader.filetype.format.decoder;

import com.free.hot.filetype.ByteSource;

/**
 * One image file: a single page.
 */
public class StandardImageDecoder extends ImageDecoder {
    private final ByteSource source;

    public StandardImageDecoder(ByteSource source) {
        this.source = source;
    }

    @Override
    public boolean open(String path) {
        close();
        if (path != null && source.open(path) && source.getLength() > 0) {
            this.path = path;
            pages.add(com.free.hot.filetype.FileEntry.getFileName(path));
            return true;
        }
        return false;
    }

    @Override
    public void close() {
        source.reset();
        super.close();
    }

    @Override
    public byte[] getPageData(int index) {
        // Only page 0 exists, and a file longer than an int can index cannot fit in one array, so
        // it gives null.
        if (index != 0 || !isOpen() || source.getLength() > Integer.MAX_VALUE) {
            return null;
        }
        byte[] data = new byte[(int) source.getLength()];
        source.seek(0);
        int off = 0;
        byte[] buf = new byte[32 * 1024];
        int n;
        // Copies in 32 KiB chunks until the array is full or read returns 0 or less; min clamps a
        // last chunk that would run past the length.
        while (off < data.length && (n = source.read(buf)) > 0) {
            n = Math.min(n, data.length - off);
            System.arraycopy(buf, 0, data, off, n);
            off += n;
        }
        return data;
    }
}
