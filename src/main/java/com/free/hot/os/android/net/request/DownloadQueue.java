package com.free.hot.os.android.net.request;

import android.content.Context;

import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.model.nbs.NBSBookInfo;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.net.charge.BookBuyInfo;

/**
 * Asks the legacy API whether the whole-book download of a volume may start (downloadbookvalid);
 * the callback gets "ok" when it may, the pay prompt (NBSChapterBatchPayInfo) when it is to be paid
 * for first, or null.
 */
public class DownloadQueue {
    private final Context context;
    private BookBuyInfo buyInfo;
    private NBSBookInfo bookInfo;

    public DownloadQueue(Context context) {
        this.context = context;
    }

    public void setBuyInfo(BookBuyInfo buyInfo) {
        this.buyInfo = buyInfo;
    }

    public void setBookInfo(NBSBookInfo bookInfo) {
        this.bookInfo = bookInfo;
    }

    public void start(ResultCallback callback) {
        if (buyInfo == null || KJApplicationInfo.nbsApi == null) {
            if (callback != null) {
                callback.onFinished(null);
            }
            return;
        }
        String cv = bookInfo != null ? bookInfo.cv : null;
        String coid = bookInfo != null ? bookInfo.coid : null;
        String rwy = bookInfo != null ? bookInfo.rwy : null;
        String orderId = buyInfo.index >= 0 ? Integer.toString(buyInfo.index + 1) : null;
        KJApplicationInfo.nbsApi.downloadBookValid(context, buyInfo.chapterId, orderId, buyInfo.bookId, null,
                cv, coid, rwy, callback, null);
    }
}
