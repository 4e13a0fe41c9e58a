/*
 * Stand-in for FBReaderJ (org.geometerplus), written for this project because no registry serves
 * that library. It keeps the state the project reads and writes (options, positions, table of
 * contents) and does not lay out or draw book text; the project reads EPUB text itself.
 * Only the members this project calls are here.
 */
package org.geometerplus.fbreader.bookmodel;

import org.geometerplus.fbreader.book.Book;

/** An opened book and its table of contents (a root node whose children are the entries). */
public final class BookModel {

    public final Book Book;
    public final TOCTree TOCTree = new TOCTree();

    public BookModel(Book book) {
        Book = book;
    }
}
