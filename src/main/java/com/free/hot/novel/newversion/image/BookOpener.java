/*
 * Opens a book in the reader after working out where reading should resume. All lookups run on
 * AsyncTask background threads, and the reader is launched from onPostExecute. openBookFromItem
 * trusts the given BookItem and only restores the saved chapter position. openBook runs
 * OpenBookTask, which checks the local shelf records, the chapter file on disk and the read
 * permission, and falls back to the network for book details and permission. The toBook helpers
 * convert stored records into fbreader Book objects, and OpenBookTask reports failures with a
 * toast chosen by errorMessageRes.
 */
package com.free.hot.novel.newversion.image;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zh.base.readermodule.storage.FileUtils;
import com.free.hot.novel.newversion.net.ApiClient;
import com.free.hot.novel.newversion.api.ApiUrls;
import com.free.hot.novel.newversion.to.parser.BookDetailParser;
import com.free.hot.novel.newversion.ui.CustomProgressDialog;
import com.free.hot.os.android.ui.page.ReaderLauncher;
import com.ikan.novel.R;
import com.zalratec.app.permission.BookChapterSource;
import com.zalratec.app.permission.PermissionChecker;
import com.zalratec.app.permission.PermissionParser;
import com.zh.base.module.BookItem;
import com.zh.base.module.ChapterInfo;
import com.zh.base.readermodule.ReaderPathManager;
import com.zh.base.readermodule.bookshelf.BookShelfList;
import com.zh.base.readermodule.bookshelf.BookShelfManager;
import com.zh.base.readermodule.bookshelf.UnAddedBookShelfDao;
import com.zh.base.readermodule.bookshelf.UnAddedBookShelfList;
import com.zh.base.readermodule.storage.ChapterCache;
import com.zh.base.bid.BidReporter;
import com.zh.base.thread.Analytics;
import com.zh.base.thread.TextUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.geometerplus.fbreader.book.Book;
import org.json.JSONException;
import org.json.JSONObject;

public class BookOpener {

    /**
     * Returns the started task so a caller can cancel it, or null when activity is null and
     * nothing was started.
     */
    public static AsyncTask openBook(Activity activity, long bookId, String previousPage) {
        AsyncTask task = null;
        if (activity != null) {
            task = new OpenBookTask(activity, bookId, previousPage).execute();
        }
        return task;
    }

    /**
     * Converts a bookshelf record into a Book carrying its saved chapter index and chapter oid. It
     * returns null for a null record, which lets loadBook move on to the next source.
     */
    private static Book toBook(BookShelfList bookItem) {
        Book book = null;
        if (bookItem != null) {
            book = new Book(bookItem.getBookId(), (String) null, null, "utf-8", "zh");
            book.setBookAuthor(bookItem.getAuthor());
            book.setTitle(bookItem.getBookname());
            book.setBookIconUrl(bookItem.getBookIconUrl());
            book.setCurrBookChapterIndex(bookItem.getChapterIndex());  // 数组库表索引
            book.setCurrBookChapterOid(bookItem.getChapterOid());  // 服务idr的记录中的id
        }
        return book;
    }
    
    /**
     * Does the same conversion for a book that was read but not added to the shelf; the author is
     * left unset here.
     */
    private static Book toBookFromUnadded(UnAddedBookShelfList bookItem) {
        Book book = null;
        if (bookItem != null) {
            book = new Book(bookItem.getBookId(), (String) null, null, "utf-8", "zh");
            book.setTitle(bookItem.getBookname());
            book.setBookIconUrl(bookItem.getBookIconUrl());
            book.setCurrBookChapterIndex(bookItem.getChapterIndex());  // 数组库表索引
            book.setCurrBookChapterOid(bookItem.getChapterOid());  // 服务idr的记录中的id
        }
        return book;
    }
    
    /**
     * Converts network detail into a Book that starts at the first chapter, index 0 and oid 1.
     * These are the same defaults openBookFromItem uses when no saved position exists.
     */
    private static Book toBookFromItem(BookItem bookItem) {
    	Book book = null;
        if (bookItem != null) {
            book = new Book(bookItem.getBookId(), (String) null, null, "utf-8", "zh");
            book.setBookAuthor(bookItem.author);
            book.setTitle(bookItem.name);
            book.setBookIconUrl(bookItem.iconUrl);
            book.setCurrBookChapterIndex(0);  // 数组库表索引
            book.setCurrBookChapterOid(1);  // 服务idr的记录中的id
        }
    	return book;
    }

    /**
     * Unlike openBook, this shows no progress dialog and does no file or permission check before
     * launching. A null bookItem starts no task.
     */
    public static void openBookFromItem(final Activity activity, final com.zh.base.module.BookItem bookItem, final String previousPage) {
        if (bookItem != null) {
            new AsyncTask<Void, Integer, Book>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected Book doInBackground(Void... params) {
                    return loadBook(params);
                }

                @Override
                protected void onPostExecute(Book book) {
                    showBookResult(book);
                }

                protected Book loadBook(Void... params) {
                    long bookId = bookItem.bookId;
                    String title = bookItem.name;
                    String iconUrl = bookItem.iconUrl;
                    String bookUrl = "";
                    
                    Book book = new Book(bookId, bookUrl, title, "utf-8", "zh");
                    book.setBookIconUrl(iconUrl);
                    book.setBookAuthor(bookItem.author);
                    // The resume position comes from the shelf first, then from the unadded-book
                    // store, and otherwise defaults to index 0 and oid 1.
                    BookShelfList shelfItem = BookShelfManager.getInstance().getBookShelfById(bookId);
                    if (shelfItem != null) {
                        book.setCurrBookChapterIndex(shelfItem.getChapterIndex());  // 数组库表索引
                        book.setCurrBookChapterOid(shelfItem.getChapterOid());  // 服务器的记录中的id
                    } else {
                    	UnAddedBookShelfList unaddedItem = UnAddedBookShelfDao.findByBookId(bookId);
                    	if (unaddedItem == null) {
                    		book.setCurrBookChapterIndex(0);  // 数组库表索引
                    		book.setCurrBookChapterOid(1);
                    	} else {
                    		book.setCurrBookChapterIndex(unaddedItem.getChapterIndex());  // 数组库表索引
                    		book.setCurrBookChapterOid(unaddedItem.getChapterOid()); 
                    	}
                    }
                    // The analytics key is the title followed by the id; for example, title "A"
                    // and id 7 give "A7".
                    Analytics.getInstance().trackReadBookNames(title+bookId);
                    BidReporter.report(activity, bookId, 1, previousPage);
                    return book;
                }

                protected void showBookResult(Book book) {
                    ReaderLauncher.launch(activity, book, 102);
                }

            }.execute();
        }
    }


    /**
     * Holds the activity only weakly, so a long lookup does not keep a closed activity alive.
     * loadBook writes errorMessageRes on the background thread, and showBookResult reads it on the
     * main thread after AsyncTask hands over the result.
     */
    private static final class OpenBookTask extends AsyncTask<Void, Integer, Book> {

        private long bookId;
        private Dialog progressDialog;
        private WeakReference<Activity> activityRef;
        /**
         * Defaults to the generic failure message. loadBook replaces it with a more specific one
         * before returning null.
         */
        int errorMessageRes = R.string.open_book_failed;
        private String previousPage;

        @Override
        protected void onPreExecute() {
            // The dialog is created only for a live, non-finishing activity, so progressDialog may
            // stay null; dismissProgress checks for that.
            Activity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                progressDialog = new CustomProgressDialog(activity);
                progressDialog.show();
            }
        }

        @Override
        protected Book doInBackground(Void... params) {
            return loadBook(params);
        }

        @Override
        protected void onPostExecute(Book book) {
            showBookResult(book);
        }

        /**
         * Cancellation skips onPostExecute, so the dialog has to be closed here.
         */
        @Override
        protected void onCancelled() {
            dismissProgress();
        }

        OpenBookTask(Activity activity, long bookId, String previousPage) {
            activityRef = new WeakReference<Activity>(activity);
            this.bookId = bookId;
            this.previousPage = previousPage;
        }

        protected Book loadBook(Void... params) {
            // 先根据BookId到本地一查，如果有的话，再获取章节信息。没有的话，联网获取书籍详情信息和权限信息。
            Book book = null;
            // Local sources are tried in order: the bookshelf, then the unadded store. A found
            // book whose chapter file is missing fails at once. A book whose chapter is already
            // permitted returns straight to the reader, without the analytics below.
            book = toBook(BookShelfManager.getBookShelfById(bookId));
            if (book == null) {
            	book = toBookFromUnadded(UnAddedBookShelfDao.findByBookId(bookId));
            }
            if (book != null) {
            	String chapterFilename = findChapterFilename(book.getCurrBookChapterOid());
            	if (!chapterFileExists(chapterFilename)) {
            		errorMessageRes = R.string.open_book_failed_file_not_exist;
                    return null;
            	}
            	if (hasPermission(chapterFilename)) {
            		return book;
            	}
            }
            // The detail is fetched from the network only when neither local store knows the book.
            // A local book without permission keeps its saved position and goes on to the
            // permission request.
            if (book == null) {
            	book = fetchBookFromNetwork();
            }

            if (book != null) {
                // When the server returns a valid source with a chapter file name, that file must
                // exist locally, or the open fails with the file-not-exist message. A null or
                // invalid source does not stop the open.
                BookChapterSource initialPass = fetchPermission(book);
                if (initialPass != null
                		&& initialPass.valid
                		&& !TextUtil.isEmptyOrNull(initialPass.record.getChapterFilename())) {
                	String chapterFilename = initialPass.record.getChapterFilename();
                	if (!chapterFileExists(chapterFilename)) {
                		errorMessageRes = R.string.open_book_failed_file_not_exist;
                        return null;
                	}
                	if (!initialPass.valid) {
                		errorMessageRes = R.string.open_book_failed_no_permission;
                        return null;
                	}
                }
            }

            // Set before the final return so that, if book is still null here because the network
            // detail failed, the toast reports the chapter-detail failure. With a non-null book
            // this value is never shown.
            errorMessageRes = R.string.open_book_failed_chapter_detail;
            if (book != null) {
                Analytics.getInstance().trackReadBookNames(book.getTitle() + book.getId());
                BidReporter.report(book.getId(), 1, previousPage);
            }
            return book;
        }

        /**
         * Searches the cached chapter list one entry at a time for the chapter with the given oid.
         * Returns null when the cache has no list or no match.
         */
        private String findChapterFilename(int bookChapterOid) {
            String filename = null;
            ArrayList<ChapterInfo> chapters = ChapterCache.getChapters(bookId);
            if (chapters != null) {
            	for (ChapterInfo chapter : chapters) {
            		if (chapter != null && chapter.oid == bookChapterOid) {
            			filename = chapter.chapterFilename;
            			break;
            		}
            	}
            }
            return filename;
        }
        
        /**
         * Builds the path from bookId and the file name through ReaderPathManager and tests
         * whether it exists on disk.
         */
        private boolean chapterFileExists(String chapterFilename) {
        	String chapterFilePath = ReaderPathManager.getChapterFilePath(bookId, chapterFilename);
        	return FileUtils.isFileExists(new File(chapterFilePath));
        }
        
        private boolean hasPermission(String chapterFileName) {
            return PermissionChecker.hasPermission(bookId, chapterFileName);
        }

        /**
         * Asks the download-address endpoint about the book's current chapter oid, with the extra
         * argument 1, and returns the first parsed source. Returns null on an unsuccessful
         * response, a null or empty list, or an IOException.
         */
        private BookChapterSource fetchPermission(Book book) {
            try {
                Response response = ApiClient.execute(
                        ApiUrls.getDownloadAddress(book.getId(), book.getCurrBookChapterOid(), 1)
                );
                if (response.isSuccessful()) {
                    String json = response.body().string();
                    List<BookChapterSource> sources = PermissionParser.parseChapters(book.getId(), json);
                    if (sources != null && sources.size() > 0) {
                        return sources.get(0);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Fetches and parses the book detail for bookId. Any unsuccessful response, IO error or
         * JSON error yields null, which loadBook turns into the chapter-detail failure.
         */
        private Book fetchBookFromNetwork() {
            try {
                Response response = ApiClient.execute(ApiUrls.getBookDetail(bookId));
                if (response.isSuccessful()) {
                    String json = response.body().string();
                    BookItem bookitem = BookDetailParser.parser(new JSONObject(json));
                    return toBookFromItem(bookitem);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * The dialog is dismissed before the activity check, so it closes even if the activity is
         * gone. A null book shows the toast for errorMessageRes; otherwise the reader is launched
         * with 102, the same value openBookFromItem passes.
         */
        protected void showBookResult(Book book) {
            dismissProgress();
            Activity activity = activityRef.get();
            if (activity != null) {
                if (book != null) {
                    ReaderLauncher.launch(activity, book, 102);
                } else {
                    Toast.makeText(activity, errorMessageRes, Toast.LENGTH_SHORT).show();
                }
            }
        }

        private void dismissProgress() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
