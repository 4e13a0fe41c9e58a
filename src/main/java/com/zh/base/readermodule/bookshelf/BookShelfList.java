/*
 * A LitePal row for one shelf entry. It is built from a server JSON entry by fromJson, or field by
 * field by callers, and toContentValues turns it into a partial update. That update always writes
 * bookId and loginUsername. It writes descriptive columns only when they carry a value, and
 * progress columns only when the caller says the incoming progress wins. sortBookShelfList orders
 * rows newest read first. isUpdate and isOnline are in-memory flags that toContentValues never
 * writes.
 */
package com.zh.base.readermodule.bookshelf;

import android.content.ContentValues;
import android.text.TextUtils;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * One book on a user's shelf, a LitePal table row. Progress is chapterIndex (spine), chapterOid,
 * chapterName and txtpos, stamped with readTimeMillis; the rest describes the book.
 *
 * Server shelf entries (BookShelfManager.syncBookShelf) use the keys of the upload request
 * (bkid, lrt, lrbk, lrboi, lrbon, lrop) plus the book's na, iu, au, btid, tag, vlun and vct.
 */
public class BookShelfList extends DataSupport {

    /**
     * fromJson only builds rows with a positive id.
     */
    private long bookId;
    private String loginUsername;
    private String bookname;
    private String bookIconUrl;
    private String author;
    private int bookType;
    private String bookTag;
    /**
     * chapterIndex is the position in the book's spine and chapterOid the server id of that
     * chapter; fromJson reads them from lrboi and lrbk.
     */
    private int chapterIndex;
    private int chapterOid;
    private String chapterName;
    private String chapterEndingName;
    private int chapterSum;
    /**
     * Position in the chapter text, taken from lrop.
     */
    private long txtpos;
    /**
     * Zero when never set or when lrt was missing or unparsable, which sorts the row last.
     */
    private long readTimeMillis;
    /** 1 when the progress was saved while the network was down. */
    private int isOffline;
    private boolean isUpdate;
    /** Set during a server sync only; not written by toContentValues. */
    private boolean isOnline;

    /**
     * Column values for an update of an existing row. With updateRequire false (the stored read
     * time is newer) the reading progress columns are left out, so only book data is written.
     * Book data the incoming row does not carry (empty text, zero counts) is left out as well,
     * so a progress save does not blank the stored name, cover or author.
     */
    public ContentValues toContentValues(boolean updateRequire) {
        ContentValues values = new ContentValues();
        values.put("bookId", bookId);
        // Always put, even when loginUsername is null.
        values.put("loginUsername", loginUsername);
        if (!TextUtils.isEmpty(bookname)) {
            values.put("bookname", bookname);
        }
        if (!TextUtils.isEmpty(bookIconUrl)) {
            values.put("bookIconUrl", bookIconUrl);
        }
        if (!TextUtils.isEmpty(author)) {
            values.put("author", author);
        }
        // Zero is the int default, so a row whose type was never set cannot overwrite a stored
        // type. It also means a type of 0 is never written by this method.
        if (bookType != 0) {
            values.put("bookType", bookType);
        }
        if (!TextUtils.isEmpty(bookTag)) {
            values.put("bookTag", bookTag);
        }
        if (!TextUtils.isEmpty(chapterEndingName)) {
            values.put("chapterEndingName", chapterEndingName);
        }
        // A chapter count of 0 or less is likewise taken as unknown and left out.
        if (chapterSum > 0) {
            values.put("chapterSum", chapterSum);
        }
        // Example: stored progress read at 1000, incoming read at 900. The caller passes false, so
        // the six progress columns keep their stored values, while the name or cover may still
        // change.
        if (updateRequire) {
            values.put("chapterIndex", chapterIndex);
            values.put("chapterOid", chapterOid);
            // chapterName is written even when empty, unlike the descriptive columns, so the
            // stored name always goes with the saved chapter.
            values.put("chapterName", chapterName);
            values.put("txtpos", txtpos);
            values.put("readTimeMillis", readTimeMillis);
            // isOffline travels with the progress, so a row's offline mark changes only when its
            // progress does.
            values.put("isOffline", isOffline);
        }
        return values;
    }

    /**
     * One entry of the server shelf; null when it names no book.
     */
    public static BookShelfList fromJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        // optLong yields 0 for a missing or non-numeric key, so such entries are dropped along
        // with negative ids.
        long bookId = obj.optLong("bkid");
        if (bookId <= 0) {
            return null;
        }
        BookShelfList list = new BookShelfList();
        list.setBookId(bookId);
        // Missing text keys come back empty from optString, and toContentValues skips empty text,
        // so a sparse entry does not blank stored values.
        list.setBookname(obj.optString("na"));
        list.setBookIconUrl(obj.optString("iu"));
        list.setAuthor(obj.optString("au"));
        // Missing numbers come back as 0, which toContentValues also skips for bookType and
        // chapterSum.
        list.setBookType(obj.optInt("btid"));
        list.setBookTag(obj.optString("tag"));
        list.setChapterOid(obj.optInt("lrbk"));
        list.setChapterIndex(obj.optInt("lrboi"));
        list.setChapterName(obj.optString("lrbon"));
        list.setTxtpos(obj.optLong("lrop"));
        list.setChapterEndingName(obj.optString("vlun"));
        list.setChapterSum(obj.optInt("vct"));
        String readTime = obj.optString("lrt");
        if (!TextUtils.isEmpty(readTime)) {
            try {
                // A new SimpleDateFormat is built for each call because that class is not safe to
                // share between threads. Parsing uses the device's default time zone.
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(readTime);
                list.setReadTimeMillis(date.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Most recently read first, as the local shelf is listed.
     */
    public static void sortBookShelfList(List<BookShelfList> lists) {
        // Null, empty and single-element lists are left as they are.
        if (lists == null || lists.size() < 2) {
            return;
        }
        Collections.sort(lists, new Comparator<BookShelfList>() {
            @Override
            public int compare(BookShelfList a, BookShelfList b) {
                // The arguments are swapped to get descending order: times 5 and 9 put 9 first.
                // Long.compare avoids the overflow that subtracting two longs could cause.
                return Long.compare(b.getReadTimeMillis(), a.getReadTimeMillis());
            }
        });
    }

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public String getLoginUsername() {
        return loginUsername;
    }

    public void setLoginUsername(String loginUsername) {
        this.loginUsername = loginUsername;
    }

    public String getBookname() {
        return bookname;
    }

    public void setBookname(String bookname) {
        this.bookname = bookname;
    }

    public String getBookIconUrl() {
        return bookIconUrl;
    }

    public void setBookIconUrl(String bookIconUrl) {
        this.bookIconUrl = bookIconUrl;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public String getBookTag() {
        return bookTag;
    }

    public void setBookTag(String bookTag) {
        this.bookTag = bookTag;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getChapterOid() {
        return chapterOid;
    }

    public void setChapterOid(int chapterOid) {
        this.chapterOid = chapterOid;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getChapterEndingName() {
        return chapterEndingName;
    }

    public void setChapterEndingName(String chapterEndingName) {
        this.chapterEndingName = chapterEndingName;
    }

    public int getChapterSum() {
        return chapterSum;
    }

    public void setChapterSum(int chapterSum) {
        this.chapterSum = chapterSum;
    }

    public long getTxtpos() {
        return txtpos;
    }

    public void setTxtpos(long txtpos) {
        this.txtpos = txtpos;
    }

    public long getReadTimeMillis() {
        return readTimeMillis;
    }

    public void setReadTimeMillis(long readTimeMillis) {
        this.readTimeMillis = readTimeMillis;
    }

    public int getIsOffline() {
        return isOffline;
    }

    public void setIsOffline(int isOffline) {
        this.isOffline = isOffline;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean update) {
        isUpdate = update;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }
}
