/*
 * Opens a plain text file through the given ByteSource. It reads up to the first 64 KiB, lets
 * detectEncoding return the offset where the text starts, and seeks there. Open fails for a null
 * path, a source that won't open, or an empty file.
 */
package com.free.hot.reader.filetype.format.document;

import com.free.hot.filetype.ByteSource;

/**
 * A plain text file (TXT, LOG) in GBK, UTF-8 or UTF-16, read through a ByteSource.
 */
public class TxtDocument extends BookDocument {
    public TxtDocument(ByteSource source) {
        super(source);
    }

    @Override
    public boolean open(String path) {
        close();
        if (path == null || source == null || !source.open(path)) {
            return false;
        }
        byte[] head = new byte[65536];
        source.seek(0);
        int n = source.read(head);
        // A failed read (a negative count) is passed on as zero bytes.
        textStart = detectEncoding(head, Math.max(n, 0));
        source.seek(textStart);
        this.path = path;
        return source.getLength() > 0;
    }

    @Override
    public CharSequence getFormatName() {
        return "TXT";
    }
}
