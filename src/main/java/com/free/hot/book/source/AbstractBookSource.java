/*
 * Supplies a base BookParser around a ByteSource document whose defaults describe an empty book:
 * no pages, table of contents or resources, an index of -1, and both first and last page true.
 * Openness and title come from the document, and closing resets it. Subclasses override the parts
 * their format supports.
 */
package com.free.hot.book.source;

import com.free.hot.cache.Bookmark2;
import com.free.hot.filetype.ByteSource;
import com.free.hot.filetype.ChapterItem;

import java.io.OutputStream;
import java.util.List;

public abstract class AbstractBookSource implements BookParser {

    protected ByteSource document;
    /**
     * Static, so one instance is shared by every book source in the process.
     */
    public static final Bookmark2 registry = new Bookmark2();

    /**
     * Leaves document null, so isOpen stays false and close returns false unless a subclass
     * overrides them.
     */
    protected AbstractBookSource() {
        this(null);
    }

    protected AbstractBookSource(ByteSource document) {
        super();
        this.document = document;
    }

	@Override
    protected void finalize() throws Throwable {
        // Releases the document when the object is collected without an explicit close.
        close();
        super.finalize();
    }

    @Override
    public boolean close() {
        // Returns false when nothing is open, so a null document is never touched.
        return isOpen() ? document.reset() : false;
    }

    @Override
    public boolean isOpen() {
        return document != null && document.isOpen();
    }

    @Override
    public CharSequence getTitle() {
        // The document's path serves as the title, and null is returned while closed.
        return isOpen() ? document.getPath() : null;
    }

    @Override
    public CharSequence getName() {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public List<ChapterItem> getPages() {
        return null;
    }

    @Override
    public ChapterItem getCurrentPage() {
        return null;
    }

    @Override
    public int getCurrentIndex() {
        return -1;
    }

    @Override
    public ChapterItem getFirstPage() {
        return null;
    }

    @Override
    public ChapterItem getLastPage() {
        return null;
    }

    @Override
    public boolean isFirstPage() {
        return true;
    }

    @Override
    public boolean isLastPage() {
        return true;
    }

    @Override
    public boolean openPath(String path) {
        return false;
    }

    @Override
    public boolean hasPath(String path) {
        return false;
    }

    @Override
    public List<ChapterItem> getToc() {
        return null;
    }

    @Override
    public CachedFile getResource(String href) {
        return null;
    }

    @Override
    public boolean writeResource(CachedFile found, OutputStream os) {
        return false;
    }

}
