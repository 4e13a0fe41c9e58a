/*
 * Stores reading progress per book as LitePal ReadHistoryData rows matched on bookId, and copies a
 * row into a BookItem for display. saveReadHistory queries first and inserts a full row when none
 * exists. When a row exists, it rewrites only the read time, chapter index and chapter name of
 * every matching row. The book name and cover URL are therefore set only once, on first save.
 */
package com.free.hot.novel.newversion.manager;

import android.content.ContentValues;

import com.zh.base.module.BookItem;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 阅读历史管理类
 * 负责阅读历史的CRUD操作和数据转换
 */
public class ReadHistoryManager {

    /**
     * 根据书籍ID查询阅读历史
     */
    private static List<ReadHistoryData> queryByBookId(long bookId) {
        // bookId is bound as a string argument to the "bookId = ?" clause rather than concatenated
        // into it.
        return DataSupport
                .where("bookId = ?", String.valueOf(bookId))
                .find(ReadHistoryData.class);
    }

    /**
     * 清空所有阅读历史
     */
    public static void clearAll() {
        DataSupport.deleteAll(ReadHistoryData.class);
    }

    /**
     * 根据书籍ID删除阅读历史
     */
    public static void deleteByBookId(long bookId) {
        // Removes every row with this bookId, not just one.
        DataSupport.deleteAll(ReadHistoryData.class, "bookId = ?", String.valueOf(bookId));
    }

    /**
     * 保存阅读进度
     * @param url 封面图片URL
     */
    public static void saveReadHistory(long bookId, String bookName, String url,
                                       int chapterId, long readTimeMillis, String chapterName) {
        List<ReadHistoryData> existingHistory = queryByBookId(bookId);

        // An empty result means an insert. Any number of matches, including duplicates, goes to
        // the bulk update below.
        if (existingHistory.size() == 0) {
            // 创建新的阅读历史记录
            ReadHistoryData readHistoryData = new ReadHistoryData();
            readHistoryData.setReadTimeMillis(readTimeMillis);
            readHistoryData.setName(bookName);
            readHistoryData.setIconUrl(url);
            readHistoryData.setChapterIndex(chapterId);
            readHistoryData.setBookId(bookId);
            readHistoryData.setChapterName(chapterName);
            readHistoryData.save();
        } else {
            // 更新现有记录
            ContentValues values = new ContentValues();
            values.put("readTimeMillis", readTimeMillis);
            values.put("chapterName", chapterName);
            values.put("chapterIndex", chapterId);
            // bookName and url are ignored on this path, e.g. a first save with name "A" followed
            // by a save with name "B" leaves the stored name "A".
            DataSupport.updateAll(ReadHistoryData.class, values, "bookId = ?", String.valueOf(bookId));
        }
    }

    /**
     * 将ReadHistoryData转换为BookItem
     */
    public static BookItem toBookModule(ReadHistoryData readHistoryData) {
        // author and chapterSum are copied too, but saveReadHistory sets neither, so rows it
        // creates leave them unset.
        BookItem bookItem = new BookItem();
        bookItem.setAuthor(readHistoryData.getAuthor());
        bookItem.setBookId(readHistoryData.getBookId());
        bookItem.setChapterIndex(readHistoryData.getChapterIndex());
        bookItem.setChapterName(readHistoryData.getChapterName());
        bookItem.setIconUrl(readHistoryData.getIconUrl());
        bookItem.setChapterSum(readHistoryData.getChapterSum());
        bookItem.setReadTimeMillis(readHistoryData.getReadTimeMillis());
        bookItem.setName(readHistoryData.getName());
        return bookItem;
    }
}
