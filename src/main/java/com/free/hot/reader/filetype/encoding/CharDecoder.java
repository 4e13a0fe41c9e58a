/*
 * Maps a charset name to a shared decoder, so callers can step through raw text bytes one
 * character at a time in either direction without decoding the whole buffer. A caller fills a
 * DecodeResult with set, calls decodeNext or decodePrev, and continues from nextPos. Every decoder
 * returns false only when pos lies outside the range it can read; malformed bytes still succeed
 * and yield U+FFFD. Decoders are kept in a static cache keyed by the normalised name, and their
 * tables are built once and never changed afterwards.
 */
package com.free.hot.reader.filetype.encoding;

import com.free.hot.reader.filetype.DecodeResult;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Decodes one character at a time, forward or backward, from a byte buffer in a given charset.
 * Unit types: 0 single byte, 1 double-byte (GBK, Big5), 2 UTF-16BE, 3 UTF-16LE, 4 UTF-8.
 * getCharSize is the largest number of bytes one character takes.
 */
public abstract class CharDecoder {
    public static final byte UNIT_SINGLE = 0;
    public static final byte UNIT_DOUBLE = 1;
    public static final byte UNIT_UTF16BE = 2;
    public static final byte UNIT_UTF16LE = 3;
    public static final byte UNIT_UTF8 = 4;

    protected final String charsetName;

    protected CharDecoder(String charsetName) {
        this.charsetName = charsetName;
    }

    public String getCharsetName() {
        return charsetName;
    }

    /**
     * Subclasses return 1 for single-byte, 2 for UTF-16 and double-byte, and 3 for UTF-8.
     */
    public abstract byte getCharSize();

    public abstract byte getUnitType();

    /**
     * True only for single-byte and UTF-16, where each step moves exactly getCharSize bytes.
     */
    public boolean isFixedSize() {
        return false;
    }

    /** decodes the character starting at res.pos; sets value and nextPos (index after it) */
    public abstract boolean decodeNext(DecodeResult res);

    /** decodes the character ending just before res.pos; sets value and nextPos (its first index) */
    public abstract boolean decodePrev(DecodeResult res);

    /**
     * Keyed by the trimmed, upper-cased name and touched only inside the synchronized forCharset;
     * aliases such as UTF8 and UTF-8 each get their own entry.
     */
    private static final Map<String, CharDecoder> cache = new HashMap<String, CharDecoder>();

    /**
     * The decoder for a charset name (GBK, GB2312, GB18030, BIG5, UTF-8, UTF-16LE, UTF-16BE,
     * ISO-8859-1, ...); unknown names give the GBK decoder.
     */
    public static synchronized CharDecoder forCharset(String name) {
        // A null name is treated as GBK, and " utf-8 " becomes the key UTF-8.
        String key = name == null ? "GBK" : name.trim().toUpperCase();
        CharDecoder d = cache.get(key);
        if (d == null) {
            if (key.equals("UTF-8") || key.equals("UTF8")) {
                d = new Utf8();
            } else if (key.equals("UTF-16LE") || key.equals("UNICODE") || key.equals("UTF-16")) {
                d = new Utf16(key, false);
            } else if (key.equals("UTF-16BE")) {
                d = new Utf16(key, true);
            } else if (key.equals("ISO-8859-1") || key.equals("US-ASCII") || key.equals("ASCII")) {
                // The name-only constructor maps each byte straight to code point 0..255.
                d = new SingleByte(key);
            } else {
                String cs = key;
                try {
                    // Charset.isSupported throws for an illegal name; that case and an unsupported
                    // name both fall back to GBK.
                    if (!Charset.isSupported(cs)) {
                        cs = "GBK";
                    }
                } catch (Exception e) {
                    cs = "GBK";
                }
                // GB2312 text is a subset of GBK; GB18030 four-byte forms are rare in books.
                if (cs.equals("GB2312") || cs.equals("GB18030")) {
                    cs = "GBK";
                }
                Charset charset = Charset.forName(cs);
                // A charset that encodes at most one byte per char gets a 256-entry table; any
                // other, such as BIG5, or one that cannot encode, is treated as double-byte.
                if (charset.canEncode() && charset.newEncoder().maxBytesPerChar() == 1.0f) {
                    d = new SingleByte(cs, charset);
                } else {
                    d = new DoubleByte(cs);
                }
            }
            // Stored under the requested key, so GB2312 caches a decoder whose getCharsetName is
            // GBK.
            cache.put(key, d);
        }
        return d;
    }

    static final class SingleByte extends CharDecoder {
        /**
         * Null means identity mapping: byte value equals char value.
         */
        private final char[] table;

        SingleByte(String name) {
            super(name);
            table = null;
        }

        SingleByte(String name, Charset charset) {
            super(name);
            table = new char[256];
            byte[] one = new byte[1];
            for (int i = 0; i < 256; i++) {
                one[0] = (byte) i;
                String s = new String(one, charset);
                // A byte that does not decode to exactly one char becomes U+FFFD.
                table[i] = s.length() == 1 ? s.charAt(0) : '\ufffd';
            }
        }

        public byte getCharSize() {
            return 1;
        }

        public byte getUnitType() {
            return UNIT_SINGLE;
        }

        public boolean isFixedSize() {
            return true;
        }

        public boolean decodeNext(DecodeResult r) {
            if (r.pos < 0 || r.pos >= r.buffer.length) {
                return false;
            }
            r.value = table == null ? (char) (r.buffer[r.pos] & 0xff) : table[r.buffer[r.pos] & 0xff];
            r.nextPos = r.pos + 1;
            return true;
        }

        public boolean decodePrev(DecodeResult r) {
            // decodePrev reads the byte at pos-1, so pos may equal the buffer length but must be
            // above 0.
            if (r.pos <= 0 || r.pos > r.buffer.length) {
                return false;
            }
            r.value = table == null ? (char) (r.buffer[r.pos - 1] & 0xff) : table[r.buffer[r.pos - 1] & 0xff];
            r.nextPos = r.pos - 1;
            return true;
        }
    }

    static final class Utf16 extends CharDecoder {
        private final boolean bigEndian;

        Utf16(String name, boolean bigEndian) {
            super(name);
            this.bigEndian = bigEndian;
        }

        public byte getCharSize() {
            return 2;
        }

        public byte getUnitType() {
            return bigEndian ? UNIT_UTF16BE : UNIT_UTF16LE;
        }

        public boolean isFixedSize() {
            return true;
        }

        private char at(byte[] b, int i) {
            // Joins two bytes into one code unit: bytes 0x4E 0x2D give 0x4E2D big-endian and
            // 0x2D4E little-endian.
            return bigEndian ? (char) (((b[i] & 0xff) << 8) | (b[i + 1] & 0xff))
                    : (char) (((b[i + 1] & 0xff) << 8) | (b[i] & 0xff));
        }

        public boolean decodeNext(DecodeResult r) {
            // Both bytes must exist; a pos on the final byte of an odd-length buffer returns
            // false. Surrogate halves come back as separate units.
            if (r.pos < 0 || r.pos + 1 >= r.buffer.length) {
                return false;
            }
            r.value = at(r.buffer, r.pos);
            r.nextPos = r.pos + 2;
            return true;
        }

        public boolean decodePrev(DecodeResult r) {
            if (r.pos < 2 || r.pos > r.buffer.length) {
                return false;
            }
            // Reads the pair at pos-2 and pos-1; unit alignment comes from the caller's pos.
            r.value = at(r.buffer, r.pos - 2);
            r.nextPos = r.pos - 2;
            return true;
        }
    }

    static final class Utf8 extends CharDecoder {
        Utf8() {
            super("UTF-8");
        }

        public byte getCharSize() {
            return 3;
        }

        public byte getUnitType() {
            return UNIT_UTF8;
        }

        public boolean decodeNext(DecodeResult r) {
            byte[] b = r.buffer;
            int i = r.pos;
            if (i < 0 || i >= b.length) {
                return false;
            }
            int c = b[i] & 0xff;
            int need;
            int v;
            if (c < 0x80) {
                r.value = (char) c;
                r.nextPos = i + 1;
                return true;
            } else if (c >= 0xc0 && c < 0xe0) {
                need = 1;
                v = c & 0x1f;
            } else if (c >= 0xe0 && c < 0xf0) {
                need = 2;
                v = c & 0x0f;
            } else if (c >= 0xf0 && c < 0xf8) {
                need = 3;
                v = c & 0x07;
            } else {
                // a stray continuation byte: shown as a replacement character
                r.value = '\ufffd';
                r.nextPos = i + 1;
                return true;
            }
            int j = i + 1;
            for (int k = 0; k < need; k++, j++) {
                // A missing or non-continuation byte ends the sequence with U+FFFD, and nextPos
                // stops at that byte so it is decoded next on its own: C3 41 gives U+FFFD and then
                // 'A'.
                if (j >= b.length || (b[j] & 0xc0) != 0x80) {
                    r.value = '\ufffd';
                    r.nextPos = j;
                    return true;
                }
                v = (v << 6) | (b[j] & 0x3f);
            }
            // characters beyond the BMP are shown as the replacement character
            r.value = v > 0xffff ? '\ufffd' : (char) v;
            r.nextPos = j;
            return true;
        }

        public boolean decodePrev(DecodeResult r) {
            byte[] b = r.buffer;
            int end = r.pos;
            if (end <= 0 || end > b.length) {
                return false;
            }
            int i = end - 1;
            int k = 0;
            // Walks back over at most three continuation bytes to find a candidate lead, never
            // going below index 0.
            while (i > 0 && k < 3 && (b[i] & 0xc0) == 0x80) {
                i--;
                k++;
            }
            DecodeResult tmp = new DecodeResult();
            tmp.set(b, i);
            // The candidate counts only if decoding forward from it ends exactly at end; otherwise
            // the last byte alone is the character. Example 41 B8 AD with end 3: the candidate 0
            // decodes 'A' up to 1, so the result is U+FFFD with nextPos 2.
            if (decodeNext(tmp) && tmp.nextPos == end) {
                r.value = tmp.value;
            } else {
                i = end - 1;
                // The cast is taken only for a byte with its high bit clear, giving its ASCII
                // value.
                r.value = (b[i] & 0x80) == 0 ? (char) b[i] : '\ufffd';
            }
            r.nextPos = i;
            return true;
        }
    }

    /**
     * Double-byte charsets with lead bytes 0x81..0xFE (GBK, Big5): a table of all byte pairs is
     * decoded once with the platform charset.
     */
    static final class DoubleByte extends CharDecoder {
        /**
         * Indexed by ((lead & 0x7F) << 8) | trail, so the largest index is 0x7EFE; lead 0xB0 with
         * trail 0xA1 lands at 0x30A1. A zero entry means the pair has no mapping.
         */
        private final char[] table = new char[0x8000];

        DoubleByte(String cs) {
            super(cs);
            Charset charset = Charset.forName(cs);
            byte[] pair = new byte[2];
            // Built once per decoder: 126 leads times 190 trails gives 23940 conversions.
            for (int lead = 0x81; lead <= 0xfe; lead++) {
                for (int trail = 0x40; trail <= 0xfe; trail++) {
                    if (trail == 0x7f) {
                        continue;
                    }
                    pair[0] = (byte) lead;
                    pair[1] = (byte) trail;
                    String s = new String(pair, charset);
                    // Pairs that decode to two chars or to U+FFFD keep the 0 entry.
                    if (s.length() == 1 && s.charAt(0) != '\ufffd') {
                        table[((lead & 0x7f) << 8) | trail] = s.charAt(0);
                    }
                }
            }
        }

        public byte getCharSize() {
            return 2;
        }

        public byte getUnitType() {
            return UNIT_DOUBLE;
        }

        private static boolean isLead(int c) {
            return c >= 0x81 && c <= 0xfe;
        }

        private static boolean isTrail(int c) {
            return c >= 0x40 && c <= 0xfe && c != 0x7f;
        }

        public boolean decodeNext(DecodeResult r) {
            byte[] b = r.buffer;
            int i = r.pos;
            if (i < 0 || i >= b.length) {
                return false;
            }
            int c = b[i] & 0xff;
            // ASCII bytes are single characters; 0x80 and 0xFF are neither ASCII nor lead, so they
            // reach the replacement path below.
            if (c < 0x80) {
                r.value = (char) c;
                r.nextPos = i + 1;
                return true;
            }
            // A lead with a valid trail takes two bytes; a lead at the buffer end or before an
            // invalid trail gives U+FFFD and advances one byte, so the next byte is decoded on its
            // own.
            if (isLead(c) && i + 1 < b.length && isTrail(b[i + 1] & 0xff)) {
                char v = table[((c & 0x7f) << 8) | (b[i + 1] & 0xff)];
                r.value = v == 0 ? '\ufffd' : v;
                r.nextPos = i + 2;
                return true;
            }
            r.value = '\ufffd';
            r.nextPos = i + 1;
            return true;
        }

        /**
         * Going back, a byte of 0x40..0xFE may be a trail byte or (below 0x81) a character of its
         * own; the run of lead-range bytes before it tells: they pair up from the run's start.
         */
        public boolean decodePrev(DecodeResult r) {
            byte[] b = r.buffer;
            int end = r.pos;
            if (end <= 0 || end > b.length) {
                return false;
            }
            int last = b[end - 1] & 0xff;
            int start = end - 1;
            // A choice is needed only when the last two bytes could form a pair; otherwise the
            // last byte stands alone.
            if (end >= 2 && isLead(b[end - 2] & 0xff) && isTrail(last)) {
                // count the lead-range bytes ending at end-2
                int n = 0;
                int i = end - 2;
                // n counts the lead-range bytes going back from end-2, stopping at index 0 or the
                // first byte outside that range.
                while (i >= 0 && isLead(b[i] & 0xff)) {
                    n++;
                    i--;
                }
                // Example of the low-trail case: B0 B0 41 gives n=2, so 'A' stands alone at 2; 41
                // B0 41 gives n=1, so B0 41 is one pair starting at 1.
                if (last >= 0x81) {
                    // two lead-range bytes before a character boundary form one character
                    start = end - 2;
                } else {
                    // a low trail byte pairs with end-2 only if end-2 is an unpaired lead
                    start = (n % 2 == 1) ? end - 2 : end - 1;
                }
            }
            DecodeResult tmp = new DecodeResult();
            tmp.set(b, start);
            // start is always inside the buffer, so decodeNext succeeds, and nextPos is set to the
            // character's first byte.
            decodeNext(tmp);
            r.value = tmp.value;
            r.nextPos = start;
            return true;
        }
    }
}
