/*
 * set prepares one instance for reuse; nextPos starts equal to pos, so when a decode returns
 * false, nextPos shows no movement.
 */
package com.free.hot.reader.filetype;

/**
 * In/out record of one character decoding step: the byte buffer and the index to decode at, and
 * after decoding the character found and the index where the next (or, going back, this) character
 * starts.
 */
public final class DecodeResult {
    public byte[] buffer;
    public int pos;
    public char value;
    public int nextPos;

    public void set(byte[] buffer, int pos) {
        this.buffer = buffer;
        this.pos = pos;
        this.nextPos = pos;
        this.value = 0;
    }
}
