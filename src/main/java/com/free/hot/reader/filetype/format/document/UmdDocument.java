/*
 * Parses a UMD file wholly in memory. readAll loads the file, then open walks the block chain from
 * offset 4 and collects chapter offsets, titles and the inflated text. The text is then handed to
 * BookDocument as a ByteArraySource with a UTF-16LE decoder. Function blocks set lastType, which
 * decides how the data blocks after them are read. Chapters become Bookmark2 marks placed at a
 * fraction of the text, and close clears everything, so each open starts fresh.
 */
package com.free.hot.reader.filetype.format.document;

import com.free.hot.cache.Bookmark2;
import com.free.hot.filetype.ByteArraySource;
import com.free.hot.filetype.ByteSource;
import com.free.hot.reader.filetype.encoding.CharDecoder;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Inflater;

/**
 * A UMD e-book of text type. The file is a run of blocks after the 4-byte signature: function
 * blocks ('#', 2-byte type, flag byte, 1-byte total length) and data blocks ('$', 4-byte id,
 * 4-byte total length). The data block after function 0x83 holds the chapter offsets (4 bytes
 * each, in bytes of the text), the one after 0x84 the chapter titles (1-byte length, UTF-16LE),
 * the zlib-compressed data blocks are the text in order (UTF-16LE, paragraphs end with U+2029).
 * The whole text is inflated into memory at open.
 */
public class UmdDocument extends BookDocument {
    /**
     * The file's own source; the base source field ends up holding the inflated text instead.
     */
    private final ByteSource file;
    private List<Bookmark2> marks;
    private String title;

    public UmdDocument(ByteSource source) {
        super();
        this.file = source;
    }

    /**
     * Little-endian readers with no bounds checks; callers check the length first.
     */
    private static int u16(byte[] b, int i) {
        return (b[i] & 0xff) | ((b[i + 1] & 0xff) << 8);
    }

    private static int u32(byte[] b, int i) {
        return (b[i] & 0xff) | ((b[i + 1] & 0xff) << 8) | ((b[i + 2] & 0xff) << 16) | ((b[i + 3] & 0xff) << 24);
    }

    /**
     * Inflates one zlib block. It returns null on truncated data, data that needs a dictionary, or
     * a format error, so open skips that block rather than failing. The output buffer starts at
     * four times the input and grows as needed.
     */
    private static byte[] inflate(byte[] b, int off, int len) {
        Inflater inf = new Inflater();
        try {
            inf.setInput(b, off, len);
            ByteArrayOutputStream out = new ByteArrayOutputStream(len * 4);
            byte[] buf = new byte[32 * 1024];
            while (!inf.finished()) {
                int n = inf.inflate(buf);
                // No output while more input or a dictionary is needed means the data ran out;
                // without this check the loop would never end.
                if (n == 0 && (inf.needsInput() || inf.needsDictionary())) {
                    return null;
                }
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            // end() frees the Inflater's native memory on every path, including the early returns.
            inf.end();
        }
    }

    /**
     * Copies the whole file into one array. It returns null for an empty file, a length over
     * Integer.MAX_VALUE, or a source that ends early. Example: a 70,000-byte file takes three
     * reads, the last cut to 4,464 bytes.
     */
    private byte[] readAll() {
        long len = file.getLength();
        if (len <= 0 || len > Integer.MAX_VALUE) {
            return null;
        }
        byte[] data = new byte[(int) len];
        file.seek(0);
        int off = 0;
        byte[] buf = new byte[32 * 1024];
        int n;
        while (off < data.length && (n = file.read(buf)) > 0) {
            // Keeps a read that runs past getLength from writing beyond the array.
            n = Math.min(n, data.length - off);
            System.arraycopy(buf, 0, data, off, n);
            off += n;
        }
        return off == data.length ? data : null;
    }

    @Override
    public boolean open(String path) {
        close();
        if (path == null || file == null || !file.open(path)) {
            return false;
        }
        byte[] d = readAll();
        file.reset();
        // Needs the 4-byte signature plus at least one block header; the signature is read as a
        // little-endian int and compared with the expected value.
        if (d == null || d.length < 9 || u32(d, 0) != 0xde9a9b89) {
            return false;
        }
        Charset utf16 = Charset.forName("UTF-16LE");
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        List<Long> offsets = new ArrayList<Long>();
        List<String> titles = new ArrayList<String>();
        int lastType = 0;
        boolean titlesRead = false;
        int i = 4;
        while (i < d.length) {
            // A function block is laid out as '#', then the type at i+1..i+2, the flag at i+3, and
            // at i+4 the total length, which includes these 5 bytes.
            if (d[i] == '#' && i + 5 <= d.length) {
                int type = u16(d, i + 1);
                int blen = d[i + 4] & 0xff;
                // A length under 5 would not move past the header, so parsing stops there.
                if (blen < 5) {
                    break;
                }
                // For type 1, the first content byte must be 1; any other value makes open fail.
                if (type == 0x01 && i + 6 <= d.length && d[i + 5] != 0x01) {
                    return false; // a picture UMD
                }
                if (type == 0x02 && i + blen <= d.length) {
                    // The title is the content after the 5-byte header: blen 13 gives 8 bytes,
                    // which is four UTF-16LE characters.
                    title = new String(d, i + 5, blen - 5, utf16);
                }
                // Type 0x0c ends the parse; any blocks after it are ignored.
                if (type == 0x0c) {
                    break;
                }
                // Remembered so the data blocks that follow know what they hold.
                lastType = type;
                i += blen;
            } else if (d[i] == '$' && i + 9 <= d.length) {
                // A data block is laid out as '$', a 4-byte id at i+1, the total length at i+5,
                // and content from i+9. A length that runs past the file stops parsing.
                int blen = u32(d, i + 5);
                if (blen < 9 || i + blen > d.length) {
                    break;
                }
                int start = i + 9;
                int clen = blen - 9;
                if (lastType == 0x83) {
                    // Offsets are 4 bytes each, and leftover bytes are dropped: clen 10 gives two
                    // offsets. Every data block under 0x83 adds more.
                    for (int k = 0; k + 4 <= clen; k += 4) {
                        // The mask keeps offsets of 2^31 and above positive as longs.
                        offsets.add((long) u32(d, start + k) & 0xffffffffL);
                    }
                } else if (lastType == 0x84 && !titlesRead) {
                    titlesRead = true;
                    int k = 0;
                    while (k < clen) {
                        // Each title is one length byte, counted in bytes, then that many UTF-16LE
                        // bytes. A length that runs past the block ends the list. Titles are read
                        // from the first block under 0x84 only.
                        int tl = d[start + k] & 0xff;
                        if (k + 1 + tl > clen) {
                            break;
                        }
                        titles.add(new String(d, start + k + 1, tl, utf16));
                        k += 1 + tl;
                    }
                } else {
                    // Any other data block is treated as compressed text and appended in file
                    // order; a block that fails to inflate adds nothing.
                    byte[] chunk = inflate(d, start, clen);
                    if (chunk != null) {
                        text.write(chunk, 0, chunk.length);
                    }
                }
                i += blen;
            } else {
                break;
            }
        }
        byte[] t = text.toByteArray();
        // Without text there is nothing to show, even if chapters were listed.
        if (t.length == 0) {
            return false;
        }
        marks = new ArrayList<Bookmark2>();
        for (int k = 0; k < offsets.size(); k++) {
            long off = offsets.get(k);
            // Offsets past the end of the text are skipped, while an offset equal to the length is
            // kept. Titles pair with offsets by index, and a missing title gives null.
            if (off <= t.length) {
                Bookmark2 bm = new Bookmark2(off, k < titles.size() ? titles.get(k) : null);
                bm.chapterIndex = k;
                bm.chapterName = bm.content;
                // For example, offset 5,000 in 20,000 bytes of text gives 0.25.
                bm.readPercent = (float) off / t.length;
                marks.add(bm);
            }
        }
        // The inflated text replaces the file as the document's source, so positions are byte
        // offsets into the text.
        ByteArraySource bs = new ByteArraySource(t, path);
        bs.open(path);
        source = bs;
        decoder = CharDecoder.forCharset("UTF-16LE");
        // The inflated text has no header, so it starts at 0.
        textStart = 0;
        this.path = path;
        return true;
    }

    @Override
    public boolean close() {
        super.close();
        // Drops the reference to the in-memory text.
        source = null;
        marks = null;
        title = null;
        return true;
    }

    /** the book title stored in the file */
    public String getTitle() {
        return title;
    }

    /** the chapters the file lists, as marks at their text offsets */
    @Override
    public List<Bookmark2> getBookmarks() {
        // An empty list is reported as null.
        return marks == null || marks.isEmpty() ? null : marks;
    }

    @Override
    public CharSequence getFormatName() {
        return "UMD";
    }
}
