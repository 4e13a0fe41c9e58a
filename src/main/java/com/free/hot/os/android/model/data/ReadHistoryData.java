/*
 * Keeps the local bookshelf in step with the reading history through one shared instance.
 * addFileToBookShelf records a file in the history, looks up its stored entry and passes it to
 * addToBookShelf, which writes the shelf rows; removeFromBookShelf deletes rows. Each then calls
 * notifyChanged, with 0 after adding and 1 after removing, so the registered listener can tell
 * which happened.
 */
package com.free.hot.os.android.model.data;

import android.app.Activity;

import com.free.hot.cache.BookUrl;
import com.free.hot.filetype.ArchivePath;
import com.free.hot.filetype.FileEntry;
import com.free.hot.os.android.listener.AdInfoMsgListener;
import com.free.hot.os.android.ui.activity.DialogHelper;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.zh.base.readermodule.bookshelf.BookShelfDao;
import com.zh.base.readermodule.bookshelf.BookShelfList;

import java.util.Collections;
import java.util.List;

/**
 * The local books of the reading history as the shelves show them. A screen showing the shelf
 * registers a UI listener, told when the history changed (books imported or deleted); imported
 * books are also written to the shelf table the bookshelf page lists (BookShelfDao).
 */
public class ReadHistoryData {

	private static final ReadHistoryData INSTANCE = new ReadHistoryData();

	public static ReadHistoryData getInstance() {
		return INSTANCE;
	}

	/**
	 * Only one listener is held: a new screen replaces the previous one, and null unregisters.
	 */
	private AdInfoMsgListener uiListener;

	private ReadHistoryData() {
	}

	public void setUIListener(AdInfoMsgListener listener) {
		this.uiListener = listener;
	}

	/** Tells the shelf screen that the history changed. */
	public void notifyChanged(Object... args) {
		// Copied to a local so the null check and the call see the same listener, even if the
		// field changes in between.
		AdInfoMsgListener listener = uiListener;
		if (listener != null) {
			listener.onMessage(args);
		}
	}

	/**
	 * The shelf id of a local book: the negative of its row id in the local BOOKS table, so it
	 * never meets the positive ids of the server's books. 0 for a book not stored yet.
	 */
	public static long shelfIdOf(BookUrl url) {
		// Example: a row id of 12 gives shelf id -12; a row id of 0 or below gives 0, meaning not
		// stored.
		return url == null || url.bookId <= 0 ? 0 : -url.bookId;
	}

	/**
	 * Puts stored local books on the bookshelf: a shelf row per book (named after its file,
	 * tagged with its format, read time now). Books without a stored row id are skipped.
	 */
	public void addToBookShelf(List<BookUrl> urls) {
		if (urls == null) {
			return;
		}
		long now = System.currentTimeMillis();
		for (BookUrl url : urls) {
			long shelfId = shelfIdOf(url);
			if (shelfId == 0 || url.fullPath == null) {
				continue;
			}
			ArchivePath path = ArchivePath.parse(url.fullPath);
			// For a file inside an archive, the inner path names the book; otherwise the full path
			// does.
			String file = path != null && path.hasSubPath() ? path.subPath : url.fullPath;
			BookShelfList row = new BookShelfList();
			row.setBookId(shelfId);
			row.setBookname(FileEntry.getDisplayName(file));
			String ext = FileEntry.getExtension(file);
			// The extension is upper-cased, so txt becomes TXT; a file with no extension gets a
			// null tag.
			row.setBookTag(ext == null ? null : ext.toUpperCase());
			// All books added in one call share the same read time.
			row.setReadTimeMillis(now);
			BookShelfDao.saveOrUpdate(row);
		}
		// The listener is told even when every book was skipped.
		notifyChanged(Integer.valueOf(0));
	}

	/**
	 * Puts a local file into the reading history and on the bookshelf, as the import does; returns
	 * its stored history entry (null when it could not be stored).
	 */
	public BookUrl addFileToBookShelf(Activity activity, String path) {
		DialogHelper.addToHistory(activity, path);
		// Looked up by path to get the stored entry that carries the row id. A null result passes
		// into addToBookShelf, is skipped there, and is returned as is.
		BookUrl url = BookDataManager.getInstance().getHistory().find(new BookUrl(path));
		addToBookShelf(Collections.singletonList(url));
		return url;
	}

	/** Takes local books off the bookshelf. */
	public void removeFromBookShelf(List<BookUrl> urls) {
		if (urls == null) {
			return;
		}
		for (BookUrl url : urls) {
			long shelfId = shelfIdOf(url);
			// Books that were never stored (shelf id 0) are skipped.
			if (shelfId != 0) {
				BookShelfDao.deleteByBookId(shelfId);
			}
		}
		// Sent even when nothing was removed.
		notifyChanged(Integer.valueOf(1));
	}
}
