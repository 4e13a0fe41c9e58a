/*
 * Loads one book's chapters for a reader screen and saves reading progress to the bookshelf
 * stores. Subclasses supply the chapter list and receive results through the abstract hooks. The
 * constructor, reload, jumpToChapter and chapter moves all start a load in dispatchLoad. That load
 * asks PermissionRequester for the chapter when a network is available and for a cached copy
 * otherwise. A failed fetch falls back to loadLocalChapter. Each successful or fallback load ends
 * in onChapterLoaded. Next and previous moves work out the new position on a background AsyncTask,
 * then load on the main thread.
 */
package com.zalratec.app.reader;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zh.base.readermodule.storage.FileUtils;
import com.free.hot.task.TaskManager;
import com.zalratec.app.permission.BookChapterSource;
import com.zalratec.app.permission.PermissionRequester;
import com.zh.base.callback.ResultCallback;
import com.zh.base.module.ChapterInfo;
import com.zh.base.readermodule.ReaderPathManager;
import com.zh.base.readermodule.bookshelf.BookList;
import com.zh.base.readermodule.bookshelf.BookShelfDao;
import com.zh.base.readermodule.bookshelf.BookShelfList;
import com.zh.base.readermodule.bookshelf.BookShelfManager;
import com.zh.base.readermodule.bookshelf.UnAddedBookShelfDao;
import com.zh.base.readermodule.bookshelf.UnAddedBookShelfList;
import com.zh.base.thread.Logger;
import com.zh.base.thread.NetworkUtils;
import com.zh.base.thread.TextUtil;

import java.util.List;

public abstract class ChapterReader {

    private Activity activity;

    /**
     * Both flags are passed unchanged to onChapterReady. nextChapter sets offline to true, while
     * moveChapter and jumpToChapter clear it.
     */
    private boolean preview;
    private boolean offline;

    /**
     * Path of the chapter file now shown. onChapterLoaded deletes it when a chapter with a
     * different path is loaded.
     */
    private String chapterFilePath;
    private String emptyPath = "";

    /**
     * chapterIndex is the position in getChapterList() and chapterOid is the chapter's id. The two
     * can drift apart, and moveChapterAsync finds the index again from the oid before stepping.
     */
    private int chapterIndex, chapterOid;

    private int bookId;
    private String bookName, author, iconUrl;

    /**
     * Built from the path of the last loaded chapter. It stays null until a load completes, and
     * every save method writes nothing while it is null.
     */
    private BookList bookList;

    /**
     * Starts loading the given chapter at once, so canLoad, onLoadStart and other hooks can run
     * inside this constructor. At that point any subclass field they read still holds its default
     * value. The auto-buy flag comes from the stored setting.
     */
    public ChapterReader(Activity activity, int bookId, String bookName, String author, String iconUrl, int spine, int chapterOid) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.author = author;
        this.iconUrl = iconUrl;

        chapterIndex = spine;
        this.chapterOid = chapterOid;

        this.activity = activity;

        preview = false;
        offline = false;

        TaskManager.getInstance().submitTasks(102);

        dispatchLoad(getChapterOid(), ReaderSettings.getAutoBuyChapter() == 1, false);
    }

    /**
     * Picks one outcome per call. Nothing happens when canLoad() returns true, and onNeedBuy runs
     * when skip is set. onLoadSkipped runs when the oid is Integer.MAX_VALUE. Otherwise
     * onLoadStart runs and a fetch starts. Example: moving next from the last listed chapter sets
     * chapterOid to MAX_VALUE, so onLoadSkipped runs and no request goes out.
     */
    private void dispatchLoad(final int chapterOid, boolean autoBuy, boolean skip) {
        if (canLoad()) return;
        // skip is set only when moving back from chapter 1 or lower or from the first listed
        // chapter, which asks the user to buy instead of loading.
        if (skip) {
            onNeedBuy();
        } else if (chapterOid == Integer.MAX_VALUE) {
            onLoadSkipped();
        } else {
            onLoadStart();
            // Network state is read at call time. Without a network only the cached copy is tried.
            if (NetworkUtils.isNetworkAvailable()) {
                fetchChapterByNet(bookId, chapterOid, autoBuy);
            } else {
                fetchChapterByUrl(bookId, chapterOid);
            }
        }
    }

    /**
     * Requests access to the chapter and its file path, passing the auto-buy flag and the current
     * chapter list. A null result or a failure falls back to a blank local chapter with code 3100.
     * A result flagged lastChapter ends in onLoadSkipped. Any other result becomes the new
     * bookList and is passed to onChapterLoaded with its file path.
     */
    private void fetchChapterByNet(final long bookId, final int chapterOid, boolean autoBuy) {
        PermissionRequester.requestChapterPermission(bookId, chapterOid,
                autoBuy, getChapterList(), new ResultCallback<BookChapterSource>() {
                    @Override
                    public void onSuccess(BookChapterSource data) {
                        if (data == null) {
                            loadLocalChapter(bookId, chapterOid, 3100, "Fail to fetch chapter URL.");
                        } else if (data.lastChapter) {
                            onLoadSkipped();
                        } else {
                            Logger.logRawInfo("testRc", "doNetworkProcess==" + data.filePath);
                            if (data.valid) {
                                //设置正在加载本地文件
                                bookList = createBookList(data.filePath);

                                onChapterLoaded(data, chapterOid, data.filePath);
                            } else {
                                bookList = createBookList(data.filePath);

                                onChapterLoaded(data, chapterOid, data.filePath);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        loadLocalChapter(bookId, chapterOid, 3100, "Fail to fetch chapter URL.");
                    }
                });
    }

    /**
     * Used when offline, this asks for a cached chapter path. A null or empty path, or a failure,
     * falls back to a blank local chapter just as in the network case. A returned path becomes the
     * bookList and is loaded as a valid source.
     */
    private void fetchChapterByUrl(long bookId, int chapterOid) {
        PermissionRequester.loadCachedChapter(bookId, chapterOid, new ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                if (TextUtil.isEmptyOrNull(data)) {
                    loadLocalChapter(bookId, chapterOid, 3100, "Fail to fetch chapter URL.");
                } else {
                    bookList = createBookList(data);
                    BookChapterSource source = new BookChapterSource();
                    source.valid = true;
                    onChapterLoaded(source, chapterOid, data);
                }
            }

            @Override
            public void onFailure(String msg) {
                loadLocalChapter(bookId, chapterOid, 3100, "Fail to fetch chapter URL.");
            }
        });
    }

    /**
     * Reloads the current oid with the stored auto-buy setting, the same way the constructor does.
     */
    public void reload() {
        dispatchLoad(getChapterOid(), ReaderSettings.getAutoBuyChapter() == 1, false);
    }

    /**
     * Tries to buy the current chapter, then fetches it again over the network with auto-buy off,
     * whether or not the purchase succeeds. This goes around dispatchLoad, so canLoad and
     * onLoadStart are not called.
     */
    public void refresh() {
        PermissionRequester.buyBook(bookId, getChapterOid(), 1, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                fetchChapterByNet(bookId, getChapterOid(), false);
            }

            @Override
            public void onFailure(String error) {
                fetchChapterByNet(bookId, getChapterOid(), false);
            }
        });
    }

    /**
     * Describes the book with the given chapter path as its file. The charset is always UTF-8.
     */
    private BookList createBookList(String path) {
        BookList bookList = new BookList();
        bookList.setBookId(bookId);
        bookList.setBookname(bookName);
        bookList.setBookIconUrl(iconUrl);
        bookList.setBookpath(path);
        bookList.setCharset("utf-8");
        return bookList;
    }

    /**
     * Moves forward and marks the load as offline. moveChapter moves backward with the caller's
     * preview flag.
     */
    public void nextChapter() {
        preview = false;
        offline = true;
        moveChapterAsync(true);
    }

    public void moveChapter(boolean preview) {
        this.preview = preview;
        offline = false;
        moveChapterAsync(false);
    }

    /**
     * Takes the spine index and oid as given and loads at once, with no background step.
     */
    public void jumpToChapter(int spine, int chapterOid) {
        preview = false;
        offline = false;
        chapterIndex = spine;
        this.chapterOid = chapterOid;
        dispatchLoad(getChapterOid(), ReaderSettings.getAutoBuyChapter() == 1, false);
    }

    /**
     * Works out the new index and oid on a background thread, writing the shared chapterIndex and
     * chapterOid fields there. dispatchLoad then runs in onPostExecute on the main thread.
     */
    private void moveChapterAsync(final boolean nextChapter) {
        new AsyncTask<Void, Void, Void>() {

            boolean skip = false;

            @Override
            protected Void doInBackground(Void... params) {
                //上一章
                if (!nextChapter && chapterOid <= 1) {
                    // A backward move from oid 1 or lower never reads the list.
                    skip = true;
                    return null;
                }
                List<ChapterInfo> chapterList = getChapterList();

                // With no chapter list, the index and oid simply step by one. Example: oid 7 at
                // index 6 becomes oid 8 at index 7 when moving forward. The same step is used when
                // the current index falls outside the list.
                if (chapterList == null || chapterList.size() == 0) {
                    if (nextChapter) {
                        chapterOid++;
                        chapterIndex++;
                    } else {
                        chapterOid--;
                        chapterIndex--;
                    }
                } else {

                    ChapterInfo chapterInfo = findChapter(chapterList, chapterIndex);
                    if (chapterInfo == null) {
                        if (nextChapter) {
                            chapterOid++;
                            chapterIndex++;
                        } else {
                            chapterOid--;
                            chapterIndex--;
                        }
                    } else {
                        //顺移过程中可能改变chapterId
                        if (chapterInfo.oid != chapterOid) {
                            // If the entry at chapterIndex holds another oid, a linear search for
                            // chapterOid sets the index. If no entry matches, the index stays as
                            // it was. Example: oid 42 sits at index 5 but chapterIndex is 4, so
                            // chapterIndex becomes 5 before stepping.
                            int count = chapterList.size();
                            for (int index = 0; index < count; index++) {
                                if (chapterList.get(index).oid == chapterOid) {
                                    chapterIndex = index;
                                    break;
                                }
                            }
                        }

                        //下一章
                        if (nextChapter) {
                            chapterIndex++;
                        } else {
                            chapterIndex--;
                        }
                        ChapterInfo target = findChapter(chapterList, chapterIndex);
                        if (target == null) {
                            if (nextChapter) {
                                // Past the last entry, the oid becomes the Integer.MAX_VALUE end
                                // marker while the index stays one past the end. dispatchLoad then
                                // calls onLoadSkipped.
                                chapterOid = Integer.MAX_VALUE;
                            } else {
                                // Before the first listed chapter: stay on the current one and skip the load.
                                chapterIndex++;
                                skip = true;
                            }
                        } else {
                            // The oid is taken from the list entry, so the next load uses the
                            // listed id rather than the old oid plus one.
                            chapterOid = target.oid;
                        }
                    }
                }
                return null;
            }

            private ChapterInfo findChapter(List<ChapterInfo> chapters, int spine) {
                if (chapters == null)
                    return null;
                if (spine < 0 || spine >= chapters.size())
                    return null;
                return chapters.get(spine);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                dispatchLoad(getChapterOid(), ReaderSettings.getAutoBuyChapter() == 1, skip);
            }
        }.execute();
    }

    /**
     * Deletes the previous chapter's file only when the path changes, so reloading the same
     * chapter keeps its file. The oid and path are updated before onChapterReady, so the getters
     * already return the new chapter inside that callback.
     */
    private void onChapterLoaded(BookChapterSource source, int chapterOid, String chapterFilePath) {
        //先清除已经加载过的章节
        if (!TextUtils.equals(this.chapterFilePath, chapterFilePath)) {
            clearLastRead(this.chapterFilePath);
        }

        setCurrentChapter(chapterOid, chapterFilePath);
        onChapterReady(bookList, chapterIndex, preview, offline, source);
    }

    /**
     * Fallback for a failed fetch. It overwrites the chapter's local path with a blank chapter and
     * shows it as a valid chapter. Only then does it report the error, so onChapterReady runs
     * before onError.
     */
    private void loadLocalChapter(long bookId, int chapterOid, int code, String msg) {
        String savePath = ReaderPathManager.getInstance().getChapterPath(bookId, chapterOid);

        ChapterFileWriter.writeBlankChapter(savePath);

        BookChapterSource source = new BookChapterSource();
        source.filePath = savePath;
        source.valid = true;

        //设置正在加载本地文件
        bookList = createBookList(source.filePath);

        onChapterLoaded(source, chapterOid, source.filePath);
        onError(code, msg);
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public int getChapterOid() {
        return chapterOid;
    }

    public String getChapterPath() {
        return chapterFilePath;
    }

    private void setCurrentChapter(int currBookChapterOid, String currBookChapterFilePath) {
        this.chapterOid = currBookChapterOid;
        this.chapterFilePath = currBookChapterFilePath;
        Logger.logRawInfo("testRc", "currBookChapterOid==" + chapterOid + "  " + chapterIndex + "  currBookChapterFilePath==" + this.chapterFilePath);
    }

    private void clearLastRead(String lastReadChapterFilePath) {
        Logger.logRawInfo("testRc", "lastReadChapterFilePath==" + lastReadChapterFilePath);
        FileUtils.delete(lastReadChapterFilePath);
    }

    /**
     * Saves the current position to the store for books that are not on the shelf. Nothing is
     * saved before a chapter has loaded, or while the oid is 0 or negative.
     */
    public void saveUnaddedProgress(long txtPos) {
        if (bookList != null && getChapterOid() > 0) {
            UnAddedBookShelfList shelfList = new UnAddedBookShelfList();
            shelfList.setBookId(bookList.getBookId());
            shelfList.setBookname(bookList.getBookname());
            shelfList.setBookIconUrl(bookList.getBookIconUrl());
            shelfList.setChapterIndex(chapterIndex);
            shelfList.setChapterOid(chapterOid);
            shelfList.setTxtpos(txtPos);
            shelfList.setReadTimeMillis(System.currentTimeMillis());//记录一下阅读时间
            UnAddedBookShelfDao.saveOrUpdate(shelfList);
        }
    }

    /**
     * Chooses the store by whether the book is already on the shelf. The saved id, name and icon
     * come from bookList. The bookId argument is used only for that check.
     */
    public void saveProgress(long bookId, int spine, int chapterOid, long txtPos) {
        if (BookShelfDao.existsByBookId(bookId)) {
            saveToBookShelf(bookId, spine, chapterOid, txtPos);
        } else {
            saveToUnaddedShelf(bookId, spine, chapterOid, txtPos);
        }
    }

    /**
     * Unlike addToBookShelf, this writes only locally and has no oid check. It records the
     * caller's spine and oid, plus the chapter count when a list is available.
     */
    private void saveToBookShelf(long bookId, int spine, int chapterOid, long txtPos) {
        if (bookList == null) {
            return;
        }
        BookShelfList shelfList = new BookShelfList();
        shelfList.setBookId(bookList.getBookId());
        shelfList.setBookname(bookList.getBookname());
        shelfList.setBookIconUrl(bookList.getBookIconUrl());
        shelfList.setChapterIndex(spine);
        shelfList.setChapterOid(chapterOid);
        if (getChapterList() != null) {
            shelfList.setChapterSum(getChapterList().size());
        }
        shelfList.setTxtpos(txtPos);
        shelfList.setReadTimeMillis(System.currentTimeMillis());//记录一下阅读时间
        BookShelfDao.saveOrUpdate(shelfList);
    }

    private void saveToUnaddedShelf(long bookId, int spine, int chapterOid, long txtPos) {
        if (bookList != null) {
            UnAddedBookShelfList shelfList = new UnAddedBookShelfList();
            shelfList.setBookId(bookList.getBookId());
            shelfList.setBookname(bookList.getBookname());
            shelfList.setBookIconUrl(bookList.getBookIconUrl());
            shelfList.setChapterIndex(spine);
            shelfList.setChapterOid(chapterOid);
            shelfList.setTxtpos(txtPos);
            shelfList.setReadTimeMillis(System.currentTimeMillis());//记录一下阅读时间
            UnAddedBookShelfDao.saveOrUpdate(shelfList);
        }
    }

    public void saveToShelf(long txtPos) {
        addToBookShelf(txtPos, true);
    }

    /**
     * Builds a full shelf record from the current position and writes it locally whenever bookList
     * is set and the oid is positive. With uploadRecord, the record first goes to BookShelfManager
     * with no callback. It goes through updateReadRecord when the book is already in the shelf,
     * and through uploadReadRecord otherwise. saveToShelf is this method with the upload step
     * turned on.
     */
    public void addToBookShelf(long txtPos, boolean uploadRecord) {
        Logger.logRawInfo("syncOfflineReader", "addBookShelf====" + chapterIndex + " " + txtPos +
                "  " + (bookList == null));
        if (bookList != null && getChapterOid() > 0) {
            BookShelfList shelfList = new BookShelfList();
            shelfList.setBookId(bookList.getBookId());
            shelfList.setAuthor(author);
            shelfList.setBookname(bookList.getBookname());
            shelfList.setBookIconUrl(bookList.getBookIconUrl());
            shelfList.setChapterIndex(chapterIndex);
            shelfList.setChapterOid(chapterOid);
            shelfList.setChapterName(getChapterName());
            if (getChapterList() != null) {
                shelfList.setChapterSum(getChapterList().size());
            }
            shelfList.setTxtpos(txtPos);
            shelfList.setReadTimeMillis(System.currentTimeMillis());//记录一下阅读时间
            // Records the network state at save time: 0 when a network is available and 1
            // otherwise.
            if (NetworkUtils.isNetworkAvailable()) {
                shelfList.setIsOffline(0);
            } else {
                shelfList.setIsOffline(1);
            }
            Logger.logRawInfo("syncOfflineReader", "--autoSync--" + uploadRecord + "====" + shelfList.getIsOffline());
            if (uploadRecord) {
                BookShelfManager shelfManager = BookShelfManager.getInstance();
                if (shelfManager.isInBookShelf(bookList.getBookId())) {
                    Logger.logInfo("SyncBookProgress: isBoolShelfListExist");
                    shelfManager.updateReadRecord(shelfList, (BookShelfManager.ReadRecordCallback) null, false);
                } else {
                    Logger.logInfo("SyncBookProgress: ");
                    shelfManager.uploadReadRecord(shelfList, (BookShelfManager.UploadCallback) null, true);
                }
            }
            BookShelfDao.saveOrUpdate(shelfList);
        }
    }

    protected abstract String getChapterName();

    protected abstract void onLoadStart();

    /**
     * May return null or an empty list, and moves then step the oid and index by one. It is also
     * called on the background thread of moveChapterAsync.
     */
    protected abstract List<ChapterInfo> getChapterList();

    protected abstract void onError(int code, String msg);

    protected abstract void onChapterReady(BookList bookList, int chapterIndex, boolean preview,
                                           boolean offline, BookChapterSource element);

    /**
     * Returning true makes dispatchLoad do nothing at all.
     */
    protected abstract boolean canLoad();

    protected abstract void onNeedBuy();

    /**
     * Called when the fetch reports the last chapter or a forward move passes the end of the list.
     * In both cases no chapter is loaded.
     */
    protected abstract void onLoadSkipped();
}
