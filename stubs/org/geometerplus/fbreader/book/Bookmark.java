/*
 * Stand-in for FBReaderJ (org.geometerplus), written for this project because no registry serves
 * that library. It keeps the state the project reads and writes (options, positions, table of
 * contents) and does not lay out or draw book text; the project reads EPUB text itself.
 * Only the members this project calls are here.
 */
package org.geometerplus.fbreader.book;

/** A saved place in a book with a short text that names it. */
public class Bookmark {

    private final String text;
    private final int paragraphIndex;
    private final int elementIndex;
    private final int charIndex;

    public Bookmark(String text, int paragraphIndex, int elementIndex, int charIndex) {
        this.text = text;
        this.paragraphIndex = paragraphIndex;
        this.elementIndex = elementIndex;
        this.charIndex = charIndex;
    }

    public String getText() {
        return text;
    }

    public int getParagraphIndex() {
        return paragraphIndex;
    }

    public int getElementIndex() {
        return elementIndex;
    }

    public int getCharIndex() {
        return charIndex;
    }
}
