/*
 * open checks the .kot file name against BookShelfManager's current book and turns each of its
 * volumes into a BookResult chapter whose path is the volume index as text. It then loads the
 * requested chapter's cached file through setText. chapterIndex, the chapters list and kotPath are
 * the state that loadText, canLoad and BookDocument's chapter navigation read, and close resets
 * all of them. Switching chapters only reads files already cached on disk.
 */
package com.free.hot.reader.filetype.format.document;

import com.free.hot.engine.file.net.shelf.BookShelfManager;
import com.free.hot.filetype.ArchivePath;
import com.free.hot.filetype.ChapterItem;
import com.free.hot.filetype.book.shelf.BookCollectItem;
import com.free.hot.filetype.book.shelf.BookCollectItemFactory;
import com.free.hot.filetype.book.shelf.BookResult;
import com.free.hot.os.android.model.nbs.NBSBookInfo;
import com.free.hot.os.android.model.nbs.NBSBookVolume;
import com.free.hot.reader.filetype.format.decoder.ImageDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An online book (KOT), opened as "dir/name.kot|index": its chapters are those of the book being
 * opened (BookShelfManager's current book, its collect item and volume list), and the text is the
 * chapter the source gave, cached as "dir/name/name_index.koc"; one chapter at a time is read
 * into memory. Opening fails when the book is not the one being opened or the chapter is not
 * cached.
 */
public class DocumentHandle extends BookDocument {
    /**
     * One BookResult per volume of the current book, in the book's volume order; chapterIndex
     * counts positions in this list, not volume indexes.
     */
    protected List<ChapterItem> chapters = new ArrayList<ChapterItem>();
    /** The online book this document stands for; null for a document without one. */
    protected BookCollectItem collectItem;
    /** The book's .kot path (without the chapter). */
    protected String kotPath;

    public DocumentHandle() {
        super();
    }

    /**
     * The cached text of a chapter of a .kot book: "dir/name/name_index.koc", where the source's
     * text is kept (BookDataManager.getChapterPath).
     */
    public static File chapterFile(String kotPath, String index) {
        File kot = new File(kotPath);
        String name = kot.getName();
        // Example: "books/Tale.kot" with index "3" gives "books/Tale/Tale_3.koc". A null index
        // uses "0", and a name whose only dot is its first character is kept whole.
        name = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
        return new File(kot.getParentFile(), name + "/" + name + "_" + (index == null ? "0" : index) + ".koc");
    }

    @Override
    public boolean open(String fullPath) {
        close();
        ArchivePath ap = ArchivePath.parse(fullPath);
        if (ap == null || ap.path == null) {
            return false;
        }
        kotPath = ap.path;
        NBSBookInfo book = BookShelfManager.getInstance().getCurrentBook();
        // Chapters are built only when the file name is exactly the current book's name plus
        // ".kot"; otherwise the list stays empty, the lookup below fails and open returns false.
        if (book != null && new File(kotPath).getName().equals(book.name + ".kot")) {
            collectItem = BookCollectItemFactory.fromBookInfo(book);
            for (NBSBookVolume v : book.vols) {
                BookResult chapter = new BookResult();
                chapter.index = v.index;
                chapter.path = Integer.toString(v.index);
                chapter.title = chapter.chapterName = v.name;
                chapter.chapterId = v.id;
                // local is true when the chapter's cache file exists at the moment the book is
                // opened.
                chapter.local = chapterFile(kotPath, chapter.path).isFile();
                chapter.paid = v.purchaseType == 2; // sold by chapter: read once charging says bought
                chapters.add(chapter);
            }
        }
        // A path without "|index" opens the chapter whose path is "0", which is the volume with
        // index 0 and not necessarily the first list position.
        int index = indexOf(ap.subPath == null ? "0" : ap.subPath);
        return index >= 0 && openChapter(index);
    }

    protected int indexOf(String chapter) {
        for (int i = 0; i < chapters.size(); i++) {
            if (chapters.get(i).path.equals(chapter)) {
                return i;
            }
        }
        return -1;
    }

    /** Reads the cached chapter (at list position index) as the text. */
    protected boolean openChapter(int index) {
        byte[] data;
        try {
            // A chapter not yet cached makes FileInputStream throw FileNotFoundException, an
            // IOException, so this returns false.
            data = ImageDecoder.readAll(new FileInputStream(chapterFile(kotPath, chapters.get(index).path)));
        } catch (IOException e) {
            return false;
        }
        if (data.length == 0) {
            return false;
        }
        // setText replaces the source and sets path to the "kot|index" form. chapterIndex changes
        // only after the text is in place, so a failed read leaves the previous chapter current.
        setText(data, ArchivePath.join(kotPath, chapters.get(index).path));
        chapterIndex = index;
        return true;
    }

    /** the chapter named by a "dir/name.kot|index" path of this book, or by its index */
    protected String chapterOf(String text) {
        if (text == null) {
            return null;
        }
        ArchivePath ap = ArchivePath.parse(text);
        // A "file|entry" path counts only when its file part matches this book, ignoring case;
        // otherwise null, which indexOf never matches. Text without a sub path is taken as the
        // chapter index itself, such as "3".
        if (ap.hasSubPath()) {
            return ap.path.equalsIgnoreCase(kotPath) ? ap.subPath : null;
        }
        return text;
    }

    @Override
    public boolean canLoad(String text) {
        return kotPath != null && indexOf(chapterOf(text)) >= 0;
    }

    @Override
    public boolean loadText(String text) {
        // Fails at once when no book is open, and leaves the current chapter as it was.
        int i = kotPath == null ? -1 : indexOf(chapterOf(text));
        return i >= 0 && openChapter(i);
    }

    @Override
    public boolean close() {
        super.close();
        source = null;
        kotPath = null;
        // A new list rather than clear(), so a list handed out earlier by getChapters keeps its
        // contents.
        chapters = new ArrayList<ChapterItem>();
        collectItem = null;
        chapterIndex = -1;
        return true;
    }

    @Override
    public CharSequence getDisplayText() {
        return kotPath;
    }

    @Override
    public boolean hasChapters() {
        return !chapters.isEmpty();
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
        // Also true when no chapter is open, since -1 <= 0.
        return chapterIndex <= 0;
    }

    public boolean isLastChapter() {
        // With no chapters and chapterIndex -1 this is true as well, because -1 >= -1.
        return chapterIndex >= chapters.size() - 1;
    }

    /** Path of the book's file (the .kot archive). */
    public String getFilePath() {
        return kotPath;
    }

    /** the chapter total of the book */
    public Total getTotal() {
        // A snapshot: the count does not follow later changes to the chapter list.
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
