/*
 * Extends Span with the text, colour and style of an annotation over a character range.
 */
package com.free.hot.cache;

/**
 * An annotation over a range of characters: its text and a highlight colour.
 */
public class CharSpan extends Span {
    public String text;
    public int color;
    public int style;

    public CharSpan() {
    }

    public CharSpan(long start, long end) {
        super(start, end);
    }

    public CharSpan(long start, long end, String text, int color) {
        super(start, end);
        this.text = text;
        this.color = color;
    }

    /** a span drawn with a background colour */
    public boolean isStyled() {
        // A colour of 0 counts as no highlight, so the two constructors that leave color unset
        // give false.
        return color != 0;
    }
}
