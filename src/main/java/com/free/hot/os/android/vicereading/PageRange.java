/*
 * Immutable section of the shown page. position is its index among the page's sections; startLine
 * and endLine are inclusive line indexes into the layout, as VoiceCache.rangeText and findItemAt
 * read them.
 */
package com.free.hot.os.android.vicereading;

/**
 * One section of the page shown, for reading aloud: its number on the page and the first and last
 * line of the page layout it covers.
 */
public class PageRange {
    private final int position;
    public final int startLine;
    public final int endLine;

    public PageRange(int position, int startLine, int endLine) {
        this.position = position;
        this.startLine = startLine;
        this.endLine = endLine;
    }

    /** the section's number on the page, from 0 */
    public int getPosition() {
        return position;
    }
}
