package com.free.hot.reader.filetype.text;

/**
 * Character classes used by line breaking and text decoding, byte helpers for the binary
 * readers, and the charset names used for text files.
 */
public final class CharClassifier {
    /** Encoding of zip entry names. */
    public static final String ENCODING = "GBK";

    /** Encoding a text file falls back to when it has no BOM and is not valid UTF-8. */
    public static String defaultCharsetName = "GBK";

    /** Encoding the user picked for text files; null or empty means detect it. */
    public static String charsetName = null;

    private CharClassifier() {
    }

    public static char space() {
        return ' ';
    }

    public static boolean isSpace(char ch) {
        return ch == ' ' || ch == '\t' || ch == '\u00a0';
    }

    /** the ideographic (full-width) space */
    public static boolean isWideSpace(char ch) {
        return ch == '\u3000';
    }

    public static boolean isSpaceChar(char ch) {
        return isSpace(ch) || isWideSpace(ch);
    }

    /** control and invisible characters that print as nothing */
    public static boolean isBlankChar(char ch) {
        return ch == 0 || ch == '\r' || ch == '\n' || ch == '\f' || ch == '\u000b' || ch == '\ufeff'
                || ch == '\u200b' || ch == '\u2028' || ch == '\u2029';
    }

    public static boolean isNewLine(char ch) {
        return ch == '\n' || ch == '\r';
    }

    public static boolean isLineBreak(char ch) {
        return ch == '\n' || ch == '\r' || ch == '\u2028';
    }

    /** characters that end a paragraph on their own */
    public static boolean isParagraphEnd(char ch) {
        return ch == '\u2029' || ch == '\f';
    }

    public static boolean isNumber(char ch) {
        return (ch >= '0' && ch <= '9') || (ch >= '\uff10' && ch <= '\uff19')
                || "零一二三四五六七八九十百千万〇两壹贰叁肆伍陆柒捌玖拾佰仟".indexOf(ch) >= 0;
    }

    public static boolean isLatin(char ch) {
        return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '\u00c0' && ch <= '\u024f');
    }

    /** letters and digits of alphabetic scripts: these words are not broken across lines */
    public static boolean isWordChar(char ch) {
        return ch < 0x2e80 && Character.isLetterOrDigit(ch);
    }

    /** characters joining the parts of a word (apostrophe, hyphen, ...) */
    public static boolean isWordJoiner(char ch) {
        return ch == '\'' || ch == '-' || ch == '_' || ch == '\u2019';
    }

    /** a character after which a line may be broken */
    public static boolean isBreakPoint(char ch) {
        return ch == '-' || ch == '/' || ch == ',' || ch == '.' || ch == ';' || ch == ':' || ch == '!' || ch == '?'
                || ch == '\u3001' || ch == '\u3002' || ch == '\uff0c' || ch == '\uff1b' || ch == '\uff1a'
                || isWide(ch);
    }

    /** characters that may start a line: not closing punctuation */
    public static boolean allowsBreakBefore(char ch) {
        return "，。、；：？！）》」』】〕〉”’…,.;:?!)]}".indexOf(ch) < 0;
    }

    /** full-width (CJK) characters, drawn in a square cell */
    public static boolean isWide(char ch) {
        return (ch >= 0x1100 && ch <= 0x115f) || (ch >= 0x2e80 && ch <= 0xa4cf) || (ch >= 0xac00 && ch <= 0xd7a3)
                || (ch >= 0xf900 && ch <= 0xfaff) || (ch >= 0xfe30 && ch <= 0xfe4f) || (ch >= 0xff00 && ch <= 0xff60)
                || (ch >= 0xffe0 && ch <= 0xffe6) || ch == '\u201c' || ch == '\u201d';
    }

    /** a UTF-16 unit from its high and low byte */
    public static char toChar(byte high, byte low) {
        return (char) (((high & 0xff) << 8) | (low & 0xff));
    }

    /** little-endian 16-bit value */
    public static int bytesToShort(byte b0, byte b1) {
        return (b0 & 0xff) | ((b1 & 0xff) << 8);
    }

    /** little-endian 32-bit value */
    public static int bytesToInt(byte b0, byte b1, byte b2, byte b3) {
        return (b0 & 0xff) | ((b1 & 0xff) << 8) | ((b2 & 0xff) << 16) | ((b3 & 0xff) << 24);
    }
}
