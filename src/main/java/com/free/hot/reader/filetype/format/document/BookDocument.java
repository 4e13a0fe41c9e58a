/*
 * Base of the text formats. A subclass's open either opens the ByteSource on the file or, through
 * setText, swaps in an in-memory copy of one chapter or entry, and it sets path; path together
 * with an open source is what makes isOpen true. detectEncoding picks the CharDecoder and returns
 * the byte order mark's length, which is kept in textStart, so getLength, seek and read all work
 * in text offsets that begin after the mark. Chapter navigation is built on getChapters and
 * getChapterIndex, which subclasses override; the defaults describe a single text with no
 * chapters.
 */
package com.free.hot.reader.filetype.format.document;

import com.free.hot.cache.Bookmark2;
import com.free.hot.cache.HyperLink;
import com.free.hot.cache.LinkList;
import com.free.hot.filetype.ByteArraySource;
import com.free.hot.filetype.ByteSource;
import com.free.hot.filetype.ChapterItem;
import com.free.hot.reader.filetype.encoding.CharDecoder;

import java.util.List;

/**
 * A book file seen as a stream of encoded text bytes: positions are byte offsets into the text
 * (after any byte order mark), read through getDecoder. Container formats (ZIP, EPUB2, ...)
 * expose one inner file at a time as the text, switched with loadText, and list the inner files
 * as chapters.
 */
public abstract class BookDocument {
    /**
     * The bytes being read; setText replaces it, so it may differ from the file the book was
     * opened from.
     */
    protected ByteSource source;
    protected String path;
    /**
     * Chosen by detectEncoding from the first bytes of the text.
     */
    protected CharDecoder decoder;
    /** bytes before the text (a byte order mark) */
    protected long textStart;

    protected BookDocument() {
    }

    protected BookDocument(ByteSource source) {
        this.source = source;
    }

    /** opens the book file (a "file|entry" path opens that entry of a container) */
    public abstract boolean open(String path);

    public abstract CharSequence getFormatName();

    /**
     * Only resets the source and clears path; with path null, isOpen is false whatever state the
     * source is in.
     */
    public boolean close() {
        if (source != null) {
            source.reset();
        }
        path = null;
        return true;
    }

    public boolean isOpen() {
        return path != null && source != null && source.isOpen();
    }

    /** length of the text in bytes */
    public long getLength() {
        // Example: a 1000-byte source with a 3-byte UTF-8 mark gives 997; max keeps a source
        // shorter than textStart from giving a negative length.
        return source == null ? 0L : Math.max(0L, source.getLength() - textStart);
    }

    public void seek(long pos) {
        if (source != null) {
            // Text offset 0 maps to source offset textStart, just after the byte order mark.
            source.seek(pos + textStart);
        }
    }

    public int read(byte[] buf) {
        // Reads from wherever the last seek left the source; -1 when there is no source.
        return source == null ? -1 : source.read(buf);
    }

    public CharDecoder getDecoder() {
        return decoder;
    }

    /** the book's identity: its path */
    public CharSequence getText() {
        return path;
    }

    /** the path shown for the book, when it differs from getText */
    public CharSequence getDisplayText() {
        return null;
    }

    /** switches to another inner file; text is the inner path or a "file|entry" path */
    public boolean loadText(String text) {
        return false;
    }

    public boolean canLoad(String text) {
        return false;
    }

    /** marks the format itself provides (page index of the book), or null */
    public List<Bookmark2> getBookmarks() {
        return null;
    }

    public List<ChapterItem> getChapters() {
        return null;
    }

    public boolean hasChapters() {
        return false;
    }

    public ChapterItem getCurrentChapter() {
        return null;
    }

    public int getChapterIndex() {
        return -1;
    }

    public ChapterItem getPrevChapter() {
        // Example: with five chapters, index 2 gives chapter 1, while index 0 or -1 gives null.
        int i = getChapterIndex();
        List<ChapterItem> list = getChapters();
        return list != null && i > 0 && i - 1 < list.size() ? list.get(i - 1) : null;
    }

    public ChapterItem getNextChapter() {
        // Index -1 (no chapter open) and the last index both give null; index 2 of five gives
        // chapter 3.
        int i = getChapterIndex();
        List<ChapterItem> list = getChapters();
        return list != null && i >= 0 && i + 1 < list.size() ? list.get(i + 1) : null;
    }

    public LinkList getLinkList() {
        return null;
    }

    /** the book path a link leads to, or null when it is not in this book */
    public String pathForLink(HyperLink link) {
        return null;
    }

    public boolean isTextFormat() {
        return true;
    }

    /** Makes data, the text of the chapter or entry at path, the text read, after its byte order mark. */
    protected void setText(byte[] data, String path) {
        ByteArraySource bs = new ByteArraySource(data, path);
        bs.open(path);
        // The old source is reset, as close does, before the new text takes its place.
        if (source != null) {
            source.reset();
        }
        source = bs;
        // Only the first 64 KiB are sampled. The returned mark length becomes textStart, and the
        // seek places the next read just after the mark.
        textStart = detectEncoding(data, Math.min(data.length, 65536));
        source.seek(textStart);
        this.path = path;
    }

    /**
     * Picks the decoder of a text from its first bytes: a byte order mark, the user's charset
     * (CharClassifier.charsetName), valid UTF-8, else CharClassifier.defaultCharsetName.
     * Returns the length of the byte order mark.
     */
    protected int detectEncoding(byte[] head, int len) {
        // Byte order marks are checked first and win over the user's charset; FF FE gives UTF-16LE
        // and FE FF gives UTF-16BE, each skipping two bytes.
        if (len >= 3 && (head[0] & 0xff) == 0xef && (head[1] & 0xff) == 0xbb && (head[2] & 0xff) == 0xbf) {
            decoder = CharDecoder.forCharset("UTF-8");
            return 3;
        }
        if (len >= 2 && (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xfe) {
            decoder = CharDecoder.forCharset("UTF-16LE");
            return 2;
        }
        if (len >= 2 && (head[0] & 0xff) == 0xfe && (head[1] & 0xff) == 0xff) {
            decoder = CharDecoder.forCharset("UTF-16BE");
            return 2;
        }
        // Without a mark, a non-empty user charset is used even when the bytes look like UTF-8. An
        // ASCII-only sample falls through to the default charset, because isUtf8 needs at least
        // one multi-byte sequence.
        String user = com.free.hot.reader.filetype.text.CharClassifier.charsetName;
        if (user != null && user.length() > 0) {
            decoder = CharDecoder.forCharset(user);
        } else if (isUtf8(head, len)) {
            decoder = CharDecoder.forCharset("UTF-8");
        } else {
            decoder = CharDecoder.forCharset(com.free.hot.reader.filetype.text.CharClassifier.defaultCharsetName);
        }
        return 0;
    }

    /** true when the bytes hold multi-byte UTF-8 sequences and nothing invalid */
    protected static boolean isUtf8(byte[] b, int len) {
        // Lead bytes C2–DF need one continuation byte, E0–EF two and F0–F4 three; 80–C1 and F5–FF
        // fail at once.
        int multi = 0;
        int i = 0;
        while (i < len) {
            int c = b[i] & 0xff;
            int need;
            if (c < 0x80) {
                i++;
                continue;
            } else if (c >= 0xc2 && c < 0xe0) {
                need = 1;
            } else if (c >= 0xe0 && c < 0xf0) {
                need = 2;
            } else if (c >= 0xf0 && c < 0xf5) {
                need = 3;
            } else {
                return false;
            }
            // A sequence whose last continuation byte would lie at or past len ends the scan, and
            // the result then rests on the sequences already counted.
            if (i + need >= len) {
                break; // cut at the end of the sample
            }
            for (int k = 1; k <= need; k++) {
                // Each continuation byte must have the form 10xxxxxx. Example: C3 A9 passes with
                // one sequence counted, while C3 41 returns false.
                if ((b[i + k] & 0xc0) != 0x80) {
                    return false;
                }
            }
            multi++;
            i += need + 1;
        }
        // Plain ASCII counts no sequences and so returns false.
        return multi > 0;
    }
}
