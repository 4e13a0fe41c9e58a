/*
 * Reads a UMD file's cover by streaming its blocks once from the start. readBytes opens the file
 * and hands a DataInputStream to readCover, which checks the magic and then walks the '#' and '$'
 * blocks. It remembers the type of the last '#' block so that the next '$' block can be recognised
 * as the cover. Multi-byte numbers are read little-endian, unwanted bytes are passed over with
 * skipFully, and any I/O failure, including reading past the end, yields null.
 */
package com.free.hot.core.filetype.book.source;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * UMD books: reads the cover picture embedded in a UMD file.
 * <p>
 * A UMD file starts with the magic 0x89 0x9B 0x9A 0xDE and is a run of blocks: a '#' block
 * (u16 type, u8 flag, u8 length of the whole block) describes what follows, a '$' block
 * (u32 id, u32 length of the whole block) carries data. The cover is the data block that follows
 * the '#' block of type 0x82.
 */
public class UmdBookSource {
    private static final int COVER_TYPE = 0x82;
    /**
     * A '#' block of this type ends the search with no cover.
     */
    private static final int END_TYPE = 0x0C;

    /** The bytes of the cover picture of a UMD file, or null when it has none or can't be read. */
    public static byte[] readBytes(String fileName) {
        if (fileName == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(fileName));
            // On a truncated file readCover throws EOFException, which is an IOException, and
            // readBytes turns that into null.
            return readCover(new DataInputStream(in));
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static byte[] readCover(DataInputStream in) throws IOException {
        // Each readUnsignedByte consumes one byte, so the four checks read the magic in order and
        // stop at the first mismatch.
        if (in.readUnsignedByte() != 0x89 || in.readUnsignedByte() != 0x9B
                || in.readUnsignedByte() != 0x9A || in.readUnsignedByte() != 0xDE) {
            return null;
        }
        int lastType = -1;
        while (true) {
            int mark;
            try {
                // Reaching the end of the file between blocks means no cover block was found.
                mark = in.readUnsignedByte();
            } catch (EOFException e) {
                return null;
            }
            if (mark == '#') {
                int type = readU16(in);
                in.readUnsignedByte(); // flag
                int length = in.readUnsignedByte();
                // The length byte counts the whole block, including the mark and the four header
                // bytes just read, hence the minus 5: a length of 9 skips 4 bytes. A length below
                // 5 skips nothing.
                skipFully(in, length - 5);
                if (type == END_TYPE) {
                    return null;
                }
                lastType = type;
            } else if (mark == '$') {
                readU32(in); // id
                // The stored length includes the mark and the two u32 fields (9 bytes), so a
                // stored 1009 means 1000 data bytes. A stored length under 9 turns negative and
                // ends the search.
                long length = readU32(in) - 9;
                if (length < 0 || length > Integer.MAX_VALUE) {
                    return null;
                }
                // Only a data block that follows a cover-type '#' block is read into memory; every
                // other data block is skipped without buffering.
                if (lastType == COVER_TYPE) {
                    byte[] data = new byte[(int) length];
                    in.readFully(data);
                    return data;
                }
                skipFully(in, length);
            } else {
                // Any other byte where a block should start means the layout is not understood, so
                // there is no cover.
                return null;
            }
        }
    }

    private static int readU16(DataInputStream in) throws IOException {
        int b0 = in.readUnsignedByte();
        int b1 = in.readUnsignedByte();
        // Little-endian: the bytes 0x82 0x00 give 0x0082.
        return b0 | (b1 << 8);
    }

    private static long readU32(DataInputStream in) throws IOException {
        long b0 = in.readUnsignedByte();
        long b1 = in.readUnsignedByte();
        long b2 = in.readUnsignedByte();
        long b3 = in.readUnsignedByte();
        // The value is built in a long so that a high fourth byte cannot make it negative: FF FF
        // FF FF gives 4294967295.
        return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
    }

    private static void skipFully(DataInputStream in, long n) throws IOException {
        while (n > 0) {
            long k = in.skip(n);
            // skip may return 0 before the end of the file. Reading one byte forces progress and
            // throws EOFException at the real end, so the loop cannot spin forever.
            if (k <= 0) {
                in.readUnsignedByte();
                k = 1;
            }
            n -= k;
        }
    }
}
