/*
 * Shows one book's detail and lets the user add it to the shelf or open it in the reader. A book
 * passed in the intent is drawn at once, and loadDetail then fetches fresh detail for mBookId and
 * redraws over it. mBook is the state shared by the whole screen: the read and add-shelf buttons
 * do nothing until it is set. A failed load shows the loading page's error state only when no book
 * is on screen yet. Adding to the shelf goes through the shelf manager's upload, with a progress
 * dialog that stays up until the upload's callback.
 */
package com.free.hot.novel.newversion.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.free.hot.novel.newversion.api.ApiUrls;
import com.free.hot.novel.newversion.image.BookOpener;
import com.free.hot.novel.newversion.net.ApiClient;
import com.free.hot.novel.newversion.net.ResponseCallback;
import com.free.hot.novel.newversion.to.parser.BookDetailParser;
import com.free.hot.novel.newversion.ui.BookView;
import com.free.hot.novel.newversion.ui.CustomProgressDialog;
import com.free.hot.novel.newversion.ui.LoadingPage;
import com.ikan.novel.R;
import com.zh.base.module.BookItem;
import com.zh.base.readermodule.bookshelf.BookShelfDao;
import com.zh.base.readermodule.bookshelf.BookShelfList;
import com.zh.base.readermodule.bookshelf.BookShelfManager;
import com.zh.base.thread.Analytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Book detail page. Started with the book id under the long extra "bookid", or with the book
 * itself under the Serializable extra "book" (shown at once, then refreshed from the server).
 * The page loads the book's detail, adds the book to the shelf and opens it in the reader.
 */
public class BookDetailActivity extends BaseActivity {

    /**
     * Id used for the detail request, the shelf lookup and the shelf record; it is 0 when neither
     * extra is present.
     */
    private long mBookId;
    /**
     * The book now on screen, from the intent or the latest successful load; null until one of
     * them arrives.
     */
    private BookItem mBook;

    private View mContentView;
    private LoadingPage mLoadingPage;
    private BookView mCoverView;
    private TextView mNameView;
    private TextView mAuthorView;
    private TextView mTagView;
    private TextView mLastChapterView;
    private TextView mSummaryView;
    private TextView mAddShelfView;
    /**
     * Non-null only while a dialog made by showProgress may still be showing; dismissProgress
     * always clears it.
     */
    private CustomProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nv_activity_book_detail);
        initTitle(R.id.nva_bd_title, getString(R.string.home_book_detail));

        mContentView = findViewById(R.id.nv_bd_content);
        mLoadingPage = (LoadingPage) findViewById(R.id.nv_bd_loading);
        mCoverView = (BookView) findViewById(R.id.nv_bd_cover);
        mNameView = (TextView) findViewById(R.id.nv_bd_name);
        mAuthorView = (TextView) findViewById(R.id.nv_bd_author);
        mTagView = (TextView) findViewById(R.id.nv_bd_tag);
        mLastChapterView = (TextView) findViewById(R.id.nv_bd_last_chapter);
        mSummaryView = (TextView) findViewById(R.id.nv_bd_summary);
        mAddShelfView = (TextView) findViewById(R.id.nv_bd_add_shelf);

        mAddShelfView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToBookShelf();
            }
        });
        findViewById(R.id.nv_bd_read).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before any book is known the read button is ignored, so the reader is never
                // opened with a null book.
                if (mBook != null) {
                    BookOpener.openBookFromItem(BookDetailActivity.this, mBook, "3");
                }
            }
        });
        // The loading page's retry runs the same loadDetail as the first load.
        mLoadingPage.init(new Runnable() {
            @Override
            public void run() {
                loadDetail();
            }
        });

        Object book = getIntent().getSerializableExtra("book");
        // instanceof also rejects a missing extra (null), so that case falls through to the long
        // id.
        if (book instanceof BookItem) {
            mBook = (BookItem) book;
            mBookId = mBook.bookId;
            // The passed book is shown before the request, so the page has content even if the
            // refresh fails.
            showBook(mBook);
        } else {
            mBookId = getIntent().getLongExtra("bookid", 0);
        }
        loadDetail();
    }

    private void loadDetail() {
        ApiClient.request(ApiUrls.getBookDetail(mBookId), new ResponseCallback<BookItem>() {
            @Override
            public BookItem parse(String body) {
                try {
                    // A body that is not valid JSON becomes a null result, which onSuccess treats
                    // the same as a failed load.
                    return BookDetailParser.parser(new JSONObject(body));
                } catch (JSONException e) {
                    return null;
                }
            }

            @Override
            public void onSuccess(BookItem result) {
                // A reply that arrives after the screen has started closing is dropped, so no
                // views of a finishing activity are touched.
                if (isFinishing()) {
                    return;
                }
                if (result == null) {
                    // A book already shown from the intent is kept without an error; only an empty
                    // screen switches to the failed state.
                    if (mBook == null) {
                        mLoadingPage.loadingFailed();
                    }
                    return;
                }
                // A detail reply without a usable id (0 or less) takes the id this screen was
                // opened with. For example, a reply with bookId 0 for a screen opened with id 12
                // ends up with bookId 12.
                if (result.bookId <= 0) {
                    result.bookId = mBookId;
                }
                mBook = result;
                showBook(result);
            }

            @Override
            public void onFailure(int code, String message) {
                if (!isFinishing() && mBook == null) {
                    mLoadingPage.loadingFailed();
                }
            }
        });
    }

    private void showBook(BookItem book) {
        mContentView.setVisibility(View.VISIBLE);
        mLoadingPage.setVisibility(View.GONE);
        mCoverView.load(book.iconUrl);
        mNameView.setText(book.name);
        mAuthorView.setText(book.author);
        mTagView.setText(book.tag);
        mLastChapterView.setText(book.lastChapterName);
        mSummaryView.setText(book.description);
        // The shelf state is looked up by mBookId rather than book.bookId, the same id that
        // addToBookShelf records.
        showShelfState(BookShelfDao.existsByBookId(mBookId));
    }

    private void showShelfState(boolean inShelf) {
        // A book already on the shelf disables the button, so it cannot be added twice from here.
        mAddShelfView.setEnabled(!inShelf);
        mAddShelfView.setText(inShelf ? R.string.onshelf_status : R.string.add_to_shelf);
    }

    /** Adds the book to the online shelf; the local shelf row is written once the server agrees. */
    private void addToBookShelf() {
        // Nothing is uploaded until a book is known, because the record copies its name, cover and
        // author.
        if (mBook == null) {
            return;
        }
        BookShelfList readRecord = new BookShelfList();
        readRecord.setBookId(mBookId);
        readRecord.setBookname(mBook.name);
        readRecord.setBookIconUrl(mBook.iconUrl);
        readRecord.setAuthor(mBook.author);
        // The new shelf entry starts the book at chapter index 0 (chapter oid 1), with the read
        // time set to now.
        readRecord.setChapterIndex(0);
        readRecord.setChapterOid(1);
        readRecord.setReadTimeMillis(System.currentTimeMillis());

        BookShelfManager.getInstance().uploadReadRecord(readRecord, new BookShelfManager.UploadCallback() {
            @Override
            public void onStart() {
                showProgress(getString(R.string.adding_bookshelf));
            }

            @Override
            public void onSuccess() {
                dismissProgress();
                showShelfState(true);
                // A book with an empty or null name is tracked with an empty string.
                Analytics.getInstance().trackAddBookToShelf(TextUtils.isEmpty(mBook.name) ? "" : mBook.name);
            }

            @Override
            public void onFailure() {
                dismissProgress();
                Toast.makeText(BookDetailActivity.this, R.string.add_bookshelf_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showProgress(String message) {
        // An open dialog is reused and only its message changes; otherwise a new one is made that
        // the user cannot cancel.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = new CustomProgressDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
        mProgressDialog.setMessage(message);
    }

    private void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Dropping the reference means the next showProgress always builds a fresh dialog.
        mProgressDialog = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any open dialog so it does not outlive the activity's window.
        dismissProgress();
    }
}
