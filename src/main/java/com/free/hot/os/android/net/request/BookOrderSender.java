package com.free.hot.os.android.net.request;

import android.content.Context;

import com.free.hot.os.android.model.nbs.NBSBookInfo;
import com.free.hot.os.android.net.account.ResultCallback;
import com.free.hot.os.android.net.charge.BookBuyInfo;
import com.free.hot.os.android.net.charge.ChapterDownloader;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * Orders chapters of an online book from the legacy API: the download keys of a run of chapters,
 * charged (the reply is the keys, or the pay prompt when the balance does not cover them).
 */
public class BookOrderSender extends ChapterDownloader {
    private int price;
    private String bookName;

    public BookOrderSender(Context context) {
        super(context);
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    /**
     * An order a web page gives as JSON: oid (first chapter, from 1; 0 for the first), bid, bn
     * (URL-encoded name), count (0 for the whole book), svid (volume id).
     */
    public void sendOrder(String order, NBSBookInfo book) {
        try {
            JSONObject o = new JSONObject(order);
            int oid = o.optInt("oid", 0);
            String bookId = o.optString("bid", book != null ? book.id : null);
            String name = o.has("bn") ? URLDecoder.decode(o.getString("bn"), "UTF-8") : bookName;
            BookBuyInfo info = new BookBuyInfo(Math.max(0, oid - 1), bookId, name, o.optString("svid", null), null);
            if (book != null) {
                info.setVolumeCount(book.volumeCount);
            }
            int count = o.optInt("count", 0);
            setBuyInfo(info);
            setCount(count > 0 ? count : (book != null ? book.volumeCount - info.index : 0));
            fetch(true, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Orders count chapters of the book from chapter index (from 0); the callback gets the reply. */
    public void submitOrder(int index, int count, NBSBookInfo book, boolean fromUI, ResultCallback callback) {
        if (book == null) {
            if (callback != null) {
                callback.onFinished(null);
            }
            return;
        }
        String chapterId = book.vols != null && book.vols.size() > 0 ? book.vols.get(0).id : null;
        BookBuyInfo info = new BookBuyInfo(index, book.id, bookName != null ? bookName : book.name, chapterId, null);
        info.setVolumeCount(book.volumeCount);
        setBuyInfo(info);
        setCount(count > 0 ? count : price);
        fetch(true, callback);
    }
}
