/*
 * Converts a whole markup file at open. The raw bytes are read through the file ByteSource, which
 * is reset once they are copied, and turned into text by HtmlText; the UTF-8 result becomes the
 * in-memory source that BookDocument reads.
 */
package com.free.hot.reader.filetype.format.document;

import com.free.hot.filetype.ByteArraySource;
import com.free.hot.filetype.ByteSource;

import java.nio.charset.Charset;

/**
 * An HTML, XHTML or XML file read as plain text: the markup is converted to text once at open and
 * the text is held in memory as UTF-8.
 */
public class HtmlDocument extends BookDocument {
    /**
     * The raw markup file; once open, source is a separate in-memory copy of the converted text.
     */
    private final ByteSource file;

    public HtmlDocument(ByteSource source) {
        super();
        this.file = source;
    }

    @Override
    public boolean open(String path) {
        close();
        if (path == null || file == null || !file.open(path)) {
            return false;
        }
        long len = file.getLength();
        // An empty file, or one too large for a single array, fails, and the file is reset.
        if (len <= 0 || len > Integer.MAX_VALUE) {
            file.reset();
            return false;
        }
        byte[] data = new byte[(int) len];
        file.seek(0);
        int off = 0;
        byte[] buf = new byte[32 * 1024];
        int n;
        while (off < data.length && (n = file.read(buf)) > 0) {
            n = Math.min(n, data.length - off);
            System.arraycopy(buf, 0, data, off, n);
            off += n;
        }
        file.reset();
        byte[] text = HtmlText.toText(data).getBytes(Charset.forName("UTF-8"));
        // A page that is all markup yields no text and fails to open.
        if (text.length == 0) {
            return false;
        }
        ByteArraySource bs = new ByteArraySource(text, path);
        bs.open(path);
        source = bs;
        textStart = detectEncoding(text, Math.min(text.length, 65536));
        this.path = path;
        return true;
    }

    @Override
    public CharSequence getFormatName() {
        return "HTML";
    }
}
