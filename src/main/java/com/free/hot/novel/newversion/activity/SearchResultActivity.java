/*
 * Shows paged search results for a keyword and search type taken from the launching Intent. The
 * scroll listener, the footer tap and the loading page's retry all lead to loadNextPage, which
 * turns the last real book's id into a cursor and calls loadSearchResults. That method is guarded
 * by the isLoading flag and sends the request through ApiClient. Each page is parsed into
 * BookItems, marked against the local bookshelf and inserted ahead of a footer item, which is
 * appended after the first page. Adding a book to the shelf uploads a read record under a blocking
 * progress dialog and flags the row when the upload succeeds.
 */
package com.free.hot.novel.newversion.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.free.hot.novel.newversion.adapter.SearchResultAdapter;
import com.free.hot.novel.newversion.api.ApiUrls;
import com.free.hot.novel.newversion.net.ApiClient;
import com.free.hot.novel.newversion.net.ResponseCallback;
import com.free.hot.novel.newversion.image.AesUtil;
import com.free.hot.novel.newversion.to.parser.BookClickParser;
import com.free.hot.novel.newversion.ui.CustomProgressDialog;
import com.free.hot.novel.newversion.ui.LoadingPage;
import com.free.hot.novel.newversion.ui.bookcity.BookCityOnClickDispatcher;
import com.free.hot.novel.newversion.ui.bookcity.to.BookTOBuilder;
import com.ikan.novel.R;
import com.zh.base.module.BookItem;
import com.zh.base.readermodule.bookshelf.BookShelfDao;
import com.zh.base.readermodule.bookshelf.BookShelfList;
import com.zh.base.readermodule.bookshelf.BookShelfManager;
import com.zh.base.thread.Analytics;
import com.zh.base.thread.Logger;
import com.zh.base.thread.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索结果页面
 */
public class SearchResultActivity extends BaseActivity{
    /**
     * Keyword from the "searchKey" extra; it is also handed to the adapter and sent with every
     * page request.
     */
    private String searchKeyword;
    /**
     * Value of the "searchType" extra, passed as the relatedWords argument of every request.
     */
    private String searchType;
    /**
     * Set when a request starts and cleared only in its onFinish callback; while it is set,
     * loadSearchResults returns at once, so repeated scroll events don't stack duplicate page
     * requests.
     */
    private boolean isLoading;
    /**
     * Cursor for the next page: 0 for the first page, otherwise the bookId of the item just before
     * the footer.
     */
    private long lastBookId;
    private SearchResultAdapter resultAdapter;
    private RecyclerView resultListView;
    /**
     * Page size requested from the server; a shorter page marks the list complete, and scroll
     * paging stays off while the adapter holds fewer items than this.
     */
    private int pageSize = 10;
    private LoadingPage loadingPage;
    /**
     * Non-null only while a dialog from showProgress is showing; dismissProgress sets it back to
     * null.
     */
    private CustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nv_activity_search_result);
        searchKeyword = getIntent().getStringExtra("searchKey");
        searchType = getIntent().getStringExtra("searchType");
        initTitle(R.id.nva_search_result, searchKeyword);
        setupViews();
    }

    private void setupViews(){
        loadingPage = (LoadingPage) findViewById(R.id.nv_error_view);;
        // The retry action reads resultListView, which is assigned below; this works because the
        // runnable only runs after setupViews has finished. It hides the list, shows the loading
        // page and reloads from the current cursor.
        loadingPage.init(new Runnable() {
            @Override
            public void run() {
                resultListView.setVisibility(View.GONE);
                loadingPage.setVisibility(View.VISIBLE);
                loadNextPage();
            }
        });
        resultListView = (RecyclerView)findViewById(R.id.nv_result_listview);
        resultAdapter = new SearchResultAdapter(this);
        resultAdapter.setKeyword(searchKeyword);
        resultListView.setAdapter(resultAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        resultListView.setLayoutManager(layoutManager);
        resultListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: a first page of 4 books plus the footer gives 5 items, below pageSize
                // 10, so scrolling never asks for more.
                if(resultAdapter.getItemCount() < pageSize){
                    return;
                }
                if (resultListView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE
                        && resultListView.isComputingLayout()) {
                    return;
                }
                // Scroll callbacks keep firing at the bottom; the isLoading guard in
                // loadSearchResults absorbs the repeats.
                if (isScrolledToBottom(recyclerView)) {
                    loadNextPage();
                }
            }
        });

        resultAdapter.setListener(new SearchResultAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(int position, View view) {
                BookItem item = resultAdapter.getItem(position);
                BookCityOnClickDispatcher.dispatch(SearchResultActivity.this, item);
            }

            @Override
            public void onShelfButtonClick(final int position, final View view) {
                // Without a network connection only a toast appears and nothing is uploaded.
                if (!NetworkUtils.checkNetworkAndReport("SearchResultActivity")) {
                    Toast.makeText(SearchResultActivity.this, R.string.not_network, Toast.LENGTH_SHORT).show();
                    return;
                }
                final BookItem item = resultAdapter.getItem(position);
                Analytics.getInstance().trackBookDetailOperate("");
                addToBookshelf(item, position);
            }

            @Override
            public void onFooterClick(int position, View view) {
                // The tap reloads only when footerState is 120; any other footer state ignores it.
                if(resultAdapter.footerState == 120){
                    loadNextPage();
                }
            }
        });
        // First request uses cursor 0.
        loadSearchResults(searchKeyword, 0, pageSize, searchType);
    }

    /**
     * Builds a shelf record that starts at chapter index 0 (chapter oid 1) and is stamped with the
     * current time, then uploads it. On success the row is fetched again by the position captured
     * at tap time, flagged inBookShelf and redrawn; on failure only a toast is shown.
     */
    private void addToBookshelf(BookItem item, final int position){
        BookShelfList readRecord = new BookShelfList();
        readRecord.setBookId(item.bookId);
        readRecord.setBookname(item.name);
        readRecord.setBookIconUrl(item.iconUrl);
        readRecord.setAuthor(item.author);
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
                BookItem item = resultAdapter.getItem(position);
                item.inBookShelf = true;
                resultAdapter.notifyItemChanged(position);
            }

            @Override
            public void onFailure() {
                dismissProgress();
                Toast.makeText(SearchResultActivity.this, R.string.add_bookshelf_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The view is at the bottom when the visible extent plus the scroll offset reaches the total
     * range, e.g. 800 + 1200 >= 2000 is true; a null view gives false.
     */
    public static boolean isScrolledToBottom(RecyclerView recyclerView) {
        if (recyclerView != null) {
            return recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView
                    .computeVerticalScrollRange();
        }
        return false;
    }
    private void loadSearchResults(final String keyword, long bookId, int count, String relatedWords){
        if(isLoading) return;
        isLoading = true;

        // Switches the footer to its loading state before the request goes out.
        resultAdapter.showLoading();
        try {
            // parse turns the raw response into an ArrayList of BookItems, which the Object
            // overload of onSuccess casts and hands to the typed overload below; exceptions thrown
            // while the request is being built are only printed.
            ApiClient.request(ApiUrls.getSearchRelatedBookList(AesUtil.encryptAes("",keyword), bookId, count,relatedWords),new ResponseCallback() {
                @Override
                public void onSuccess(Object result) {
                    onSuccess((ArrayList<BookItem>)result);
                }

                @Override
                public Object parse(String response) {
                    return parseBooks(response);
                }

                public ArrayList<BookItem> parseBooks(String response){
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    BookClickParser parser = new BookClickParser();
                    ArrayList<BookItem> webBooks = parser.parser(obj);
                    return webBooks;
                }

                public void onSuccess(ArrayList<BookItem> webBooks){
                    super.onSuccess(webBooks);
                    // A short page, e.g. 7 books when 10 were asked for, means there are no more
                    // results, so the footer shows its complete state.
                    if(webBooks.size() < pageSize){
                        resultAdapter.showComplete();
                    }
                    if (webBooks.isEmpty() && resultAdapter.getItemCount() == 0) { // nothing matched: say so
                        Toast.makeText(SearchResultActivity.this, R.string.home_search_empty, Toast.LENGTH_SHORT).show();
                    }
                    // Shelf flags are set before insertion so each new row binds with the right
                    // shelf button state.
                    markBookshelfState(webBooks);
                    showResults(webBooks);
                    resultListView.setVisibility(View.VISIBLE);
                    loadingPage.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    super.onFailure(statusCode, error_msg);
                    // The error is shown in both the footer and the loading page; the loading
                    // page's retry then calls loadNextPage.
                    resultAdapter.showError();
                    loadingPage.loadingFailed();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Clearing the flag here lets the next page be requested once this callback
                    // has run.
                    isLoading = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any shelf-upload dialog so that it doesn't outlive the activity.
        dismissProgress();
    }

    private void loadNextPage(){
        // An empty list or one holding only the footer gives cursor 0. Otherwise the item at
        // getItemCount() - 2 is read, which is the last entry before the footer: with 10 books and
        // the footer (11 items) that is index 9.
        if(resultAdapter.getItemCount() <= 1){
            lastBookId = 0;
        }else{
            lastBookId = resultAdapter.getItem(resultAdapter.getItemCount() - 2).bookId;
        }
        Logger.logRawInfo("SearchResult", String.format("=== Loading next page, from bookId: %d===", lastBookId));
        loadSearchResults(searchKeyword, lastBookId, pageSize,searchType);
    }
    private void showResults(List<BookItem> books){
        // On the first page the books start at position 0, the footer is appended once and the
        // list scrolls to the top. Later pages go in after the last real book, which is ahead of
        // the footer.
        if(resultAdapter.getItemCount() == 0){
            insertItems(books, false);
            addFooter();
            resultListView.scrollToPosition(0);
        }else{
            insertItems(books, true);
        }
    }
    /**
     * Scans backward for the last item with a positive bookId and inserts the batch from that
     * index, plus one when the flag is true. On an empty list nothing is found, so insertion
     * starts at 0. Example: books at 0–9 with the footer at 10 give lastValidPosition 9, so new
     * books land at 10, 11, … and push the footer to the end.
     */
    private void insertItems(List<BookItem> books, boolean removeLastElement){
        int lastValidPosition = 0;
        for(int i = resultAdapter.getItemCount() - 1; i >= 0; i--){
            BookItem item = resultAdapter.getItem(i);
            if(item != null && item.bookId > 0){
                lastValidPosition = i;
                break;
            }
        }
        int count = books.size();
        for (int i = 0; i < count; i++) {
            resultAdapter.add(lastValidPosition + i + (removeLastElement ? 1 : 0), books.get(i));
        }
    }
    /**
     * The footer is an ordinary BookItem built with isFooter(true). loadNextPage and showResults
     * expect it to stay the last item.
     */
    private void addFooter(){
        BookTOBuilder builder = new BookTOBuilder();
        BookItem dummyItem = builder.isFooter(true).build();
        resultAdapter.add(dummyItem);
    }

    /**
     * One BookShelfDao.existsByBookId lookup for each book in the page.
     */
    private void markBookshelfState(List<BookItem> books){
        int size = books.size();
        for(int i = 0; i < size; i++){
            BookItem item = books.get(i);
            item.setInBookShelf(BookShelfDao.existsByBookId(item.bookId));
        }
    }
    private void showProgress(String message) {
        // A dialog that is already showing is reused and only its message changes. Otherwise a new
        // dialog is created that can't be cancelled by back or by an outside touch, so it stays up
        // until the upload callback dismisses it.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new CustomProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
        progressDialog.setMessage(message);
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
