/*
 * Stand-in for FBReaderJ (org.geometerplus), written for this project because no registry serves
 * that library. It keeps the state the project reads and writes (options, positions, table of
 * contents) and does not lay out or draw book text; the project reads EPUB text itself.
 * Only the members this project calls are here.
 */
package org.geometerplus.zlibrary.text.view;

/** A movable place in a text. */
public final class ZLTextWordCursor {

    private int paragraphIndex;
    private int elementIndex;
    private int charIndex;

    public int getParagraphIndex() {
        return paragraphIndex;
    }

    public int getElementIndex() {
        return elementIndex;
    }

    public int getCharIndex() {
        return charIndex;
    }

    public void moveTo(int paragraphIndex, int elementIndex, int charIndex) {
        this.paragraphIndex = Math.max(0, paragraphIndex);
        this.elementIndex = Math.max(0, elementIndex);
        this.charIndex = Math.max(0, charIndex);
    }
}
