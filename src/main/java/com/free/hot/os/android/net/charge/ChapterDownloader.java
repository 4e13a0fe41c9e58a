/*
 * Sends one key request for a run of chapters and passes the caller's listener straight to the
 * API, with no dialog or toast. Subclasses choose through fetch whether the request charges.
 * queryRemain is a separate pass-through to the remaining-count call.
 */
package com.free.hot.os.android.net.charge;

import android.content.Context;

import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.net.account.ApiErrorHandler;
import com.free.hot.os.android.net.account.ResultListener;

/**
 * Fetches the keys of a run of chapters of a book (from the buy info's chapter on) from the
 * server, for download; chapters still to be paid come back as the server's pay prompt
 * (NBSChapterBatchPayInfo). Also asks how many chapters of a book are left to buy.
 */
public class ChapterDownloader {

    protected final Context context;
    protected BookBuyInfo buyInfo;
    /**
     * 0 or less means the buy info's count is used.
     */
    protected int count;

    public ChapterDownloader(Context context) {
        this.context = context;
    }

    public void setBuyInfo(BookBuyInfo buyInfo) {
        this.buyInfo = buyInfo;
    }

    /** Chapters to fetch; 0 takes the buy info's count. */
    public void setCount(int count) {
        this.count = count;
    }

    /** The listener gets a BookRemainInfo for the book. */
    public void queryRemain(String bookId, ResultListener listener, ApiErrorHandler handler) {
        KJApplicationInfo.nbsApi.fetchBookRemainBatchCount(context, bookId, listener, handler);
    }

    /** The listener (may be null) gets the chapters' keys, or the pay prompt. */
    public void start(ResultListener listener) {
        fetch(false, listener);
    }

    protected void fetch(boolean charge, ResultListener listener) {
        // Without buy info the listener gets null at once and no request is sent.
        if (buyInfo == null) {
            if (listener != null) {
                listener.onFinished(null);
            }
            return;
        }
        // For example, count 0 with a buy-info count of 3 fetches 3 chapters, while count 10
        // fetches 10; either way at least 1 is sent.
        int n = count > 0 ? count : buyInfo.getCount();
        int from = Math.max(0, buyInfo.index);
        // Pay mode is fixed to "amt" and the remind flag to false, with no pay state or
        // promotions.
        KJApplicationInfo.nbsApi.downloadBatchCacheKeyEx(context, buyInfo.bookId, buyInfo.chapterId, from,
                Math.max(1, n), charge, null, false, "amt", null, null, null, null, null, null, false, from,
                listener, null);
    }
}
