/*
 * Turns a tapped book-city item into a single activity launch chosen by its click type, falling
 * back to the detail page or web page when the type is unknown. Every launch goes through one
 * helper. It adds a new-task flag for non-activity contexts and only logs an intent that nothing
 * can handle.
 */
package com.free.hot.novel.newversion.ui.bookcity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.free.hot.novel.newversion.activity.BookCollectionDetailActivity;
import com.free.hot.novel.newversion.activity.BookDetailActivity;
import com.free.hot.novel.newversion.activity.BookListActivity;
import com.free.hot.novel.newversion.activity.RankingListActivity;
import com.free.hot.novel.newversion.image.BookOpener;
import com.zh.base.module.BookItem;

/**
 * Opens what a tapped book-city item points at, as its ClickType says:
 * 1 the book's detail page, 2 the book in the reader, 3 the web page at ClickWebViewUrl,
 * 4 the ranking lists, 5 the book list of GetBookList type typeId and id operationId (titled by
 * the item's description), 6 the book list (theme) typeId in its detail screen. Any other type
 * opens the book's detail page when the item has a book id, else its web page when it has one.
 */
public class BookCityOnClickDispatcher {

    public static final int CLICK_BOOK_DETAIL = 1;
    public static final int CLICK_READ = 2;
    public static final int CLICK_WEB = 3;
    public static final int CLICK_RANKING = 4;
    public static final int CLICK_BOOK_LIST = 5;
    public static final int CLICK_BOOK_COLLECTION = 6;

    public static void dispatch(Context context, BookItem item) {
        // A null context or item makes the call do nothing.
        if (context == null || item == null) {
            return;
        }
        switch (item.clickType) {
            case CLICK_BOOK_DETAIL:
                openBookDetail(context, item);
                break;
            case CLICK_READ:
                // The reader opener needs an Activity; from any other context the tap falls back
                // to the detail page.
                if (context instanceof Activity) {
                    BookOpener.openBookFromItem((Activity) context, item, "书城");
                } else {
                    openBookDetail(context, item);
                }
                break;
            case CLICK_WEB:
                openWebPage(context, item.clickWebViewUrl);
                break;
            case CLICK_RANKING:
                start(context, new Intent(context, RankingListActivity.class));
                break;
            case CLICK_BOOK_LIST:
                start(context, new Intent(context, BookListActivity.class).putExtra("type", item.typeId)
                        .putExtra("id", item.operationId).putExtra("title", item.description));
                break;
            case CLICK_BOOK_COLLECTION:
                // The whole item goes in as the "BookTO" extra, so BookItem has to be a type an
                // Intent can carry.
                start(context, new Intent(context, BookCollectionDetailActivity.class).putExtra("BookTO", item));
                break;
            default:
                // Example: an item with clickType 0 and bookId 42 opens its detail page; with
                // bookId 0 it tries its web URL and does nothing if that is empty.
                if (item.bookId > 0) {
                    openBookDetail(context, item);
                } else {
                    openWebPage(context, item.clickWebViewUrl);
                }
                break;
        }
    }

    private static void openBookDetail(Context context, BookItem item) {
        // Ids of zero or below mean there is no book, so nothing opens.
        if (item.bookId <= 0) {
            return;
        }
        Intent intent = new Intent(context, BookDetailActivity.class);
        intent.putExtra("bookid", item.bookId);
        start(context, intent);
    }

    private static void openWebPage(Context context, String url) {
        // Empty text and the literal string "null" are both rejected, so neither becomes a VIEW
        // intent.
        if (TextUtils.isEmpty(url) || "null".equals(url)) {
            return;
        }
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static void start(Context context, Intent intent) {
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
