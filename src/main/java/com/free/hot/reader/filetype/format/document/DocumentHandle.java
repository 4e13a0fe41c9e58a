package com.free.hot.reader.filetype.format.document;

import com.free.hot.filetype.ChapterItem;
import com.free.hot.filetype.book.shelf.BookCollectItem;
import com.free.hot.filetype.book.shelf.BookResult;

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

    /** The chapter (from 0) read now; -1 before one is opened. */
    protected int chapterIndex = -1;

    @Override
    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    @Override
    public ChapterItem getCurrentChapter() {
        return chapterIndex >= 0 && chapterIndex < chapters.size() ? chapters.get(chapterIndex) : null;
    }

    /** The current chapter as an online chapter result, or null when it is none. */
    public BookResult getBookResult() {
        ChapterItem item = getCurrentChapter();
        return item instanceof BookResult ? (BookResult) item : null;
    }

    public boolean isFirstChapter() {
        return chapterIndex <= 0;
    }

    public boolean isLastChapter() {
        return chapterIndex >= chapters.size() - 1;
    }

    /** Path of the book's file (the .kot archive). */
    public String getFilePath() {
        return path;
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
