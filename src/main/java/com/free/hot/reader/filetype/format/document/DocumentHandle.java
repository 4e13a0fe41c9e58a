package com.free.hot.reader.filetype.format.document;

import com.free.hot.filetype.ChapterItem;
import com.free.hot.filetype.book.shelf.BookCollectItem;

import java.util.ArrayList;
import java.util.List;

/**
 * An online book (KOT): its chapters come from the book server through the online reader, not
 * from a local file, so opening it as a local document fails; it reports its chapter count.
 */
public class DocumentHandle extends BookDocument {
    protected List<ChapterItem> chapters = new ArrayList<ChapterItem>();
    /** The online book this document stands for; null for a document without one. */
    protected BookCollectItem collectItem;

    public DocumentHandle() {
        super();
    }

    @Override
    public boolean open(String path) {
        close();
        return false;
    }

    @Override
    public CharSequence getFormatName() {
        return "KOT";
    }

    @Override
    public List<ChapterItem> getChapters() {
        return chapters;
    }

    public BookCollectItem getCollectItem() {
        return collectItem;
    }

    public void setCollectItem(BookCollectItem collectItem) {
        this.collectItem = collectItem;
    }

    /** the chapter total of the book */
    public Total getTotal() {
        return new Total(chapters.size());
    }

    public static final class Total {
        private final int count;

        Total(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }
    }
}
