/*
 * Stand-in for FBReaderJ (org.geometerplus), written for this project because no registry serves
 * that library. It keeps the state the project reads and writes (options, positions, table of
 * contents) and does not lay out or draw book text; the project reads EPUB text itself.
 * Only the members this project calls are here.
 */
package org.geometerplus.zlibrary.text.view;

/** A place in a text: paragraph, element within it, character within the element. */
public final class ZLTextFixedPosition {

    public final int ParagraphIndex;
    public final int ElementIndex;
    public final int CharIndex;

    public ZLTextFixedPosition(int paragraphIndex, int elementIndex, int charIndex) {
        ParagraphIndex = paragraphIndex;
        ElementIndex = elementIndex;
        CharIndex = charIndex;
    }

    public int getParagraphIndex() {
        return ParagraphIndex;
    }

    public int getElementIndex() {
        return ElementIndex;
    }

    public int getCharIndex() {
        return CharIndex;
    }
}
