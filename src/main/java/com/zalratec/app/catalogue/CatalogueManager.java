/*
 * A singleton that keeps each book's catalogue. loadCatalogue runs on one background thread: it
 * posts the stored list, fetches the server list, carries over known file names by oid, saves the
 * result and posts it again. updateChapter changes chapters' file names in place and saves them.
 * Listeners are called on the main thread through MainHandler.
 */
package com.zalratec.app.catalogue;

import com.zh.base.module.ChapterInfo;
import com.zh.base.readermodule.catalog.ChapterListLoader;
import com.zh.base.readermodule.storage.ChapterCache;
import com.zh.base.thread.MainHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps each book's catalogue (chapter list): loads it from ChapterCache and the server, records
 * the file name of each chapter once its grant is known, and tells listeners on the main thread.
 */
public class CatalogueManager {

    private static final CatalogueManager instance = new CatalogueManager();

    /**
     * Copy-on-write, so the main thread can iterate while other threads add or remove listeners.
     */
    private final List<CatalogueListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * One thread runs the loads one at a time, in the order they were asked for.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private CatalogueManager() {
    }

    public static CatalogueManager getInstance() {
        return instance;
    }

    public void addListener(CatalogueListener listener) {
        // A listener already present (by equals) is not added twice.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CatalogueListener listener) {
        listeners.remove(listener);
    }

    /**
     * Gives the stored catalogue at once (when there is one), then the server's, with the file
     * names already known kept; both through onCatalogueLoaded.
     */
    public void loadCatalogue(final long bookId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<ChapterInfo> cached = ChapterCache.getChapters(bookId);
                // A load can call onCatalogueLoaded twice: first with the stored list, then with
                // the server's.
                if (cached != null && !cached.isEmpty()) {
                    notifyLoaded(bookId, cached);
                }
                ArrayList<ChapterInfo> loaded = ChapterListLoader.load(bookId);
                // If the server gives nothing, nothing is saved and the stored list stays the last
                // one posted.
                if (loaded == null || loaded.isEmpty()) {
                    return;
                }
                // Merged by oid: a stored oid 7 named "c7" gives "c7" to the server's oid 7, and
                // server chapters with no stored name get null.
                if (cached != null) {
                    Map<Integer, String> names = new HashMap<>();
                    for (ChapterInfo chapter : cached) {
                        if (chapter != null && chapter.chapterFilename != null) {
                            names.put(chapter.oid, chapter.chapterFilename);
                        }
                    }
                    for (ChapterInfo chapter : loaded) {
                        // Replaces whatever name the server list held, null included.
                        chapter.chapterFilename = names.get(chapter.oid);
                    }
                }
                // Saved before the notice, so a listener reading ChapterCache sees the new list.
                ChapterCache.saveChapters(bookId, loaded);
                notifyLoaded(bookId, loaded);
            }
        });
    }

    /**
     * Records the file name a chapter's text is stored under (null when the chapter may not be
     * read, needBuy), in the given list or else the stored one, and stores the catalogue.
     */
    public static void updateChapter(List<ChapterInfo> chapters, long bookId, int oid,
                                     String chapterFilename, boolean needBuy) {
        // A null list means editing the stored copy; if nothing is stored, there is nothing to
        // change.
        List<ChapterInfo> list = chapters != null ? chapters : ChapterCache.getChapters(bookId);
        if (list == null) {
            return;
        }
        boolean changed = false;
        for (ChapterInfo chapter : list) {
            // Every chapter with that oid is updated, not just the first.
            if (chapter != null && chapter.oid == oid) {
                // needBuy wins: with needBuy true, null is stored even when a name was given.
                chapter.chapterFilename = needBuy ? null : chapterFilename;
                changed = true;
            }
        }
        // An oid not in the list leads to no save and no notice.
        if (!changed) {
            return;
        }
        // saveChapters takes an ArrayList, so any other list is copied, and listeners then receive
        // the copy.
        ArrayList<ChapterInfo> stored = list instanceof ArrayList
                ? (ArrayList<ChapterInfo>) list : new ArrayList<>(list);
        ChapterCache.saveChapters(bookId, stored);
        // A static method, so it reaches the listeners through the singleton.
        instance.notifyUpdated(bookId, stored);
    }

    private void notifyLoaded(final long bookId, final List<ChapterInfo> chapters) {
        // Posted rather than called, so listeners run on the main thread. They receive the same
        // list object that was saved.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (CatalogueListener listener : listeners) {
                    listener.onCatalogueLoaded(bookId, chapters);
                }
            }
        });
    }

    private void notifyUpdated(final long bookId, final List<ChapterInfo> chapters) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (CatalogueListener listener : listeners) {
                    listener.onCatalogueUpdated(bookId, chapters);
                }
            }
        });
    }

    public interface CatalogueListener {
        /** A chapter's file name changed. */
        void onCatalogueUpdated(long bookId, List<ChapterInfo> chapters);

        /** The book's catalogue was read from storage or from the server. */
        void onCatalogueLoaded(long bookId, List<ChapterInfo> chapters);
    }
}
