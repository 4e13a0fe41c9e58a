/*
 * Converts between byte arrays and standard Base64 text with '=' padding, using two lookup tables
 * built once in the static block. encode walks the input in 3-byte groups and pads the last
 * partial group. decode first compacts whitespace out in place and requires the remaining length
 * to be a multiple of four. It then decodes every full quad and handles the final quad separately
 * because of its padding. Invalid input yields null rather than an exception.
 */
package com.free.hot.os.android.net.recharge;

public final class Base64Codec {
    /**
     * Indexed by character code below 128; -1 marks characters outside the alphabet, and
     * isBase64Char relies on that marker.
     */
    private static final byte[] decodeTable = new byte[128];
    /**
     * Maps each 6-bit value 0 to 63 to its character, the exact inverse of decodeTable.
     */
    private static final char[] encodeTable = new char[64];

    static {
        int i;
        int j;
        // Every entry starts invalid, so only the entries filled below are accepted.
        for (i = 0; i < 128; i++) {
            decodeTable[i] = (byte) -1;
        }
        // Uppercase letters take 0 to 25, lowercase 26 to 51, digits 52 to 61, then '+' 62 and '/'
        // 63; for example 'a' (97) maps to 26.
        for (i = 90; i >= 65; i--) {
            decodeTable[i] = (byte) (i - 65);
        }
        for (i = 122; i >= 97; i--) {
            decodeTable[i] = (byte) ((i - 97) + 26);
        }
        for (i = 57; i >= 48; i--) {
            decodeTable[i] = (byte) ((i - 48) + 52);
        }
        decodeTable[43] = (byte) 62;
        decodeTable[47] = (byte) 63;
        for (i = 0; i <= 25; i++) {
            encodeTable[i] = (char) (i + 65);
        }
        i = 26;
        for (j = 0; i <= 51; j++) {
            encodeTable[i] = (char) (j + 97);
            i++;
        }
        i = 52;
        for (j = 0; i <= 61; j++) {
            encodeTable[i] = (char) (j + 48);
            i++;
        }
        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }

    /**
     * Only space, CR, LF and tab count; other control characters stay in and are later rejected by
     * decode.
     */
    private static boolean isWhitespace(char octect) {
        return ' ' == octect || 13 == octect || 10 == octect || 9 == octect;
    }

    private static boolean isPadding(char octect) {
        return '=' == octect;
    }

    private static boolean isBase64Char(char c) {
        // The range check must come first, otherwise a character at or above 128 would index past
        // the 128-entry table.
        if (c >= 128 || decodeTable[c] == -1) {
            return false;
        }
        return true;
    }

    /**
     * Returns null for null input and an empty string for an empty array.
     */
    public static String encode(byte[] array) {
        if (array == null) {
            return null;
        }
        int bitCount = array.length * 8;
        if (bitCount == 0) {
            return "";
        }
        int remainderBits = bitCount % 24;
        int tripletCount = bitCount / 24;
        // Output is four characters per started 3-byte group; for example 5 bytes give 40 bits,
        // one full triplet plus a 16-bit remainder, so 8 characters.
        char[] encoded = new char[(remainderBits != 0 ? (tripletCount + 1) * 4 : tripletCount * 4)];
        int dataIndex = 0;
        int encodedIndex = 0;
        for (int t = 0; t < tripletCount; t++) {
            byte b1 = array[dataIndex++];
            byte b2 = array[dataIndex++];
            byte b3 = array[dataIndex++];
            // low4 and low2 are the bits that spill over into the next 6-bit group.
            byte low4 = (byte) (b2 & 15);
            byte low2 = (byte) (b1 & 3);
            // shifts of negative bytes are masked to drop the sign-extended bits
            byte val1 = (b1 & -128) == 0 ? (byte) (b1 >> 2) : (byte) ((b1 >> 2) ^ 192);
            byte val2 = (b2 & -128) == 0 ? (byte) (b2 >> 4) : (byte) ((b2 >> 4) ^ 240);
            byte val3 = (b3 & -128) == 0 ? (byte) (b3 >> 6) : (byte) ((b3 >> 6) ^ 252);
            encoded[encodedIndex++] = encodeTable[val1];
            encoded[encodedIndex++] = encodeTable[((low2 << 4) | val2)];
            encoded[encodedIndex++] = encodeTable[(val3 | (low4 << 2))];
            // b3 & 63 takes the low six bits directly, so no sign fix is needed here.
            encoded[encodedIndex++] = encodeTable[b3 & 63];
        }
        // One leftover byte gives two characters and two pads; for 0xFF, b1 >> 2 is -1, XOR 192
        // leaves 63 ('/'), and low2 is 3 so 3 << 4 = 48 ('w'), giving "/w==".
        if (remainderBits == 8) {
            byte b1 = array[dataIndex];
            byte low2 = (byte) (b1 & 3);
            byte val1 = (b1 & -128) == 0 ? (byte) (b1 >> 2) : (byte) ((b1 >> 2) ^ 192);
            encoded[encodedIndex++] = encodeTable[val1];
            encoded[encodedIndex++] = encodeTable[low2 << 4];
            encoded[encodedIndex++] = '=';
            encoded[encodedIndex] = '=';
        } else if (remainderBits == 16) {
            byte b1 = array[dataIndex];
            byte b2 = array[dataIndex + 1];
            byte low4 = (byte) (b2 & 15);
            byte low2 = (byte) (b1 & 3);
            byte val1 = (b1 & -128) == 0 ? (byte) (b1 >> 2) : (byte) ((b1 >> 2) ^ 192);
            byte val2 = (b2 & -128) == 0 ? (byte) (b2 >> 4) : (byte) ((b2 >> 4) ^ 240);
            encoded[encodedIndex++] = encodeTable[val1];
            encoded[encodedIndex++] = encodeTable[((low2 << 4) | val2)];
            encoded[encodedIndex++] = encodeTable[low4 << 2];
            encoded[encodedIndex] = '=';
        }
        return new String(encoded);
    }

    /**
     * Returns null for null input, a stripped length not divisible by four, any character outside
     * the alphabet, or misplaced padding; whitespace-only input gives an empty array.
     */
    public static byte[] decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        char[] chars = encoded.toCharArray();
        // Compacts chars in place; afterwards only the first length entries are meaningful.
        int length = stripWhitespace(chars);
        if (length % 4 != 0) {
            return null;
        }
        int quadCount = length / 4;
        if (quadCount == 0) {
            return new byte[0];
        }
        // Sized for a full last quad; trimmed copies are made below when padding shortens the
        // output.
        byte[] decoded = new byte[(quadCount * 3)];
        int charIndex = 0;
        int byteIndex = 0;
        int quad;
        // Every quad except the last must be pure alphabet characters, so padding is accepted only
        // at the end.
        for (quad = 0; quad < quadCount - 1; quad++) {
            char c1 = chars[charIndex++];
            if (!isBase64Char(c1)) {
                return null;
            }
            char c2 = chars[charIndex++];
            if (!isBase64Char(c2)) {
                return null;
            }
            char c3 = chars[charIndex++];
            if (!isBase64Char(c3)) {
                return null;
            }
            char c4 = chars[charIndex++];
            if (!isBase64Char(c4)) {
                return null;
            }
            byte b1 = decodeTable[c1];
            byte b2 = decodeTable[c2];
            byte b3 = decodeTable[c3];
            byte b4 = decodeTable[c4];
            // Table values are all 0 to 63, so these shifts need no sign masking; the byte cast
            // keeps the low eight bits.
            decoded[byteIndex++] = (byte) ((b1 << 2) | (b2 >> 4));
            decoded[byteIndex++] = (byte) (((b2 & 15) << 4) | ((b3 >> 2) & 15));
            decoded[byteIndex++] = (byte) ((b3 << 6) | b4);
        }
        char c1 = chars[charIndex++];
        if (!isBase64Char(c1)) {
            return null;
        }
        char c2 = chars[charIndex++];
        if (!isBase64Char(c2)) {
            return null;
        }
        byte b1 = decodeTable[c1];
        byte b2 = decodeTable[c2];
        char c3 = chars[charIndex++];
        char c4 = chars[charIndex];
        // A last quad without padding fits the preallocated array exactly.
        if (isBase64Char(c3) && isBase64Char(c4)) {
            byte b3 = decodeTable[c3];
            byte b4 = decodeTable[c4];
            decoded[byteIndex++] = (byte) ((b1 << 2) | (b2 >> 4));
            decoded[byteIndex++] = (byte) (((b2 & 15) << 4) | ((b3 >> 2) & 15));
            decoded[byteIndex] = (byte) ((b3 << 6) | b4);
            return decoded;
        }
        if (isPadding(c3) && isPadding(c4)) {
            // The unused low bits of the second character must be zero; "TQ==" has b2 = 16 and
            // decodes to the single byte (19 << 2) | 1 = 77, while "TR==" is rejected.
            if ((b2 & 15) != 0) {
                return null;
            }
            // After the loop quad equals quadCount - 1, so byteIndex is quad * 3 and this array
            // holds the full bytes plus one.
            byte[] result = new byte[(quad * 3) + 1];
            System.arraycopy(decoded, 0, result, 0, quad * 3);
            result[byteIndex] = (byte) ((b1 << 2) | (b2 >> 4));
            return result;
        }
        if (!isPadding(c3) && isPadding(c4)) {
            byte b3 = decodeTable[c3];
            // With a single pad, the third character's low two bits must be zero.
            if ((b3 & 3) != 0) {
                return null;
            }
            byte[] result = new byte[((quad * 3) + 2)];
            System.arraycopy(decoded, 0, result, 0, quad * 3);
            result[byteIndex] = (byte) ((b1 << 2) | (b2 >> 4));
            result[byteIndex + 1] = (byte) (((b2 & 15) << 4) | ((b3 >> 2) & 15));
            return result;
        }
        // Reached for a pad in third position with a non-pad fourth, or a non-alphabet character
        // in either position.
        return null;
    }

    /**
     * Shifts non-whitespace characters left in their original order and returns their count;
     * entries past that count keep stale characters.
     */
    private static int stripWhitespace(char[] array) {
        if (array == null) {
            return 0;
        }
        int i = 0;
        int length = array.length;
        for (int j = 0; j < length; j++) {
            if (!isWhitespace(array[j])) {
                int next = i + 1;
                array[i] = array[j];
                i = next;
            }
        }
        return i;
    }
}
