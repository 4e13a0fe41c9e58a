/*
 * Defines what the reader needs from storage: settings and themes, the last book read and
 * positions in it, bookmarks keyed by path or network book id, annotations and reading history.
 * Writes report success as a boolean.
 */
package com.free.hot.core.cache.settings;

import com.free.hot.cache.BookUrl;
import com.free.hot.cache.Bookmark2;
import com.free.hot.cache.ReadHistory;
import com.free.hot.cache.SpanSet;

import java.util.List;

/** What the reader asks of its store: settings, themes, last positions, bookmarks, notes, history. */
public interface ReaderStore {
    String getLastReadPath();

    /** A stored file path for a book path, or the path itself. */
    String resolvePath(String path);

    Bookmark2 getLastPosition(String path);

    /** The bookmarks of a book, or with chapters = true the chapter list stored with it. */
    List<Bookmark2> getBookmarks(String path, boolean chapters);

    /**
     * Replaces the whole stored list for the path, either bookmarks or chapters as chapters
     * selects.
     */
    boolean replaceBookmarks(String path, boolean chapters, List<Bookmark2> list);

    List<Bookmark2> getBookmarksByNetId(long netBookId);

    boolean replaceBookmarksByNetId(long netBookId, List<Bookmark2> list);

    SpanSet getAnnotations(String path);

    boolean saveAnnotations(String path, SpanSet spans);

    ReadHistory getHistory();

    /** Drops the stored history entries of these books. */
    boolean removeHistory(List<BookUrl> list);

    /** Stores the history's entries not stored yet. */
    boolean saveHistory(ReadHistory history);

    List<DisplayStyle> getThemes();

    /**
     * id is the THEME row id that DisplayStyle.id holds.
     */
    boolean deleteTheme(long id);

    boolean readSettings(DocSetting setting);

    boolean writeSettings(DocSetting setting);
}
