/*
 * A mutable position value; equals and hashCode both use offset and tag, so it can serve as a map
 * key.
 */
package com.free.hot.cache;

/**
 * A position in a document's text: a byte offset into the decoded source, with a tag the
 * documents may use for their own purpose (for example a chapter number).
 */
public class TextPosition {
    public long offset;
    public int tag;

    public TextPosition() {
    }

    public TextPosition(long offset) {
        this.offset = offset;
    }

    /**
     * A null source leaves offset and tag at 0.
     */
    public TextPosition(TextPosition src) {
        if (src != null) {
            this.offset = src.offset;
            this.tag = src.tag;
        }
    }

    public void set(TextPosition src) {
        this.offset = src.offset;
        this.tag = src.tag;
    }

    @Override
    public boolean equals(Object o) {
        // Equal offsets with different tags are not equal.
        return o instanceof TextPosition && ((TextPosition) o).offset == offset && ((TextPosition) o).tag == tag;
    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits of offset, then mixes in tag, matching equals.
        return (int) (offset ^ (offset >>> 32)) * 31 + tag;
    }

    @Override
    public String toString() {
        // Only the offset is printed, so two unequal positions can print the same.
        return "TextPosition(" + offset + ")";
    }
}
