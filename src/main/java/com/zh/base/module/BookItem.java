/*
 * Plain data holder with public fields. Callers may set fields directly or through the accessors,
 * which only read and write them without checks. It is Serializable through ModuleData. The ad
 * reference is transient, so it is not written when an item is serialized, while the sdk flag is.
 * A few boolean fields mark rows that are not ordinary books, such as footers and collection
 * headers.
 */
package com.zh.base.module;

import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One book row as the book city, lists, search, history and shelf screens show it. Filled by the
 * parsers through BookTOBuilder, by the shelf from BookShelfList rows, and by the ad filler. It is
 * book city module data too, for modules that are one clickable entry.
 */
public class BookItem extends ModuleData implements Serializable {

    /**
     * Kept at 1. Changing it makes items serialized before the change unreadable.
     */
    private static final long serialVersionUID = 1L;

    /** An ad shown in a book row: reports its exposure and takes the row's clicks. */
    public interface Ad {
        void onExposure(View view);

        void onClick(View view);
    }

    public long bookId;
    public String name;
    public String iconUrl;
    public String author;
    public String description;
    public String category;
    public String tag;
    /** -1 when the book has no tag colour. */
    public int tagBgColor = -1;

    public int clickType;
    public int operationId;
    public String clickWebViewUrl;
    public String jokeId;
    public int typeId;
    public int collectionSerialNumber;
    public String collectionThemeUrl;
    public String collectionAd;
    public String collectionIntro;
    public String headerImageUrl;
    public int vipPrice;
    public String returnMessage;
    public String lastChapterName;
    /**
     * Both lists start null and nothing here creates them, so code that reads them has to handle
     * null.
     */
    public ArrayList<String> desList;
    public ArrayList<String> bookTypeList;
    public String bookSource;

    /** Book type 2 marks an ad or placeholder entry, not a real book. */
    public int bookType;
    public String bookTag;
    public int chapterIndex;
    public int chapterSum;
    public String chapterName;
    public String chapterEndingName;
    public long readTimeMillis;
    public boolean hasUpdate;

    public boolean isFooter;
    public boolean isCollectionHeader;
    public boolean isOverPageTop;
    public boolean selected;
    public boolean hidden;
    public boolean inBookShelf;
    /** A drawable id used as the cover placeholder when positive. */
    public int defaultCover;
    public int sortId;
    public int textId;
    public String tip;
    public int count;

    public int orderId;
    public String subBookId;

    public int clickCount;
    public long showCount;
    public int priority;
    public String extraInfo;
    public String sbId;
    public boolean sdk;
    /**
     * Transient, so a deserialized copy always has ad null, and isAd then depends on sdk alone.
     */
    public transient Ad ad;

    /**
     * True for SDK entries even when no Ad object is attached. getAd can therefore return null for
     * an item this reports as an ad, so callers check it before calling onExposure or onClick.
     */
    public boolean isAd() {
        return sdk || ad != null;
    }

    public Ad getAd() {
        return ad;
    }

    /**
     * Returns the same value as the public isFooter field. The method and the field share a name,
     * which Java allows.
     */
    public boolean isFooter() {
        return isFooter;
    }

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Stores any value. isAd never looks at it, so a type-2 entry counts as an ad there only if
     * sdk is set or an Ad is attached.
     */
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

    public int getChapterSum() {
        return chapterSum;
    }

    public void setChapterSum(int chapterSum) {
        this.chapterSum = chapterSum;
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

    /**
     * Zero when never set.
     */
    public long getReadTimeMillis() {
        return readTimeMillis;
    }

    public void setReadTimeMillis(long readTimeMillis) {
        this.readTimeMillis = readTimeMillis;
    }

    /**
     * Only reports the flag; nothing here consults the shelf itself.
     */
    public boolean isInBookShelf() {
        return inBookShelf;
    }

    public void setInBookShelf(boolean inBookShelf) {
        this.inBookShelf = inBookShelf;
    }

    /**
     * orderId through sdk have setters but no getters, so other code reads them through the public
     * fields.
     */
    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setSubBookId(String subBookId) {
        this.subBookId = subBookId;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public void setShowCount(long showCount) {
        this.showCount = showCount;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setSbId(String sbId) {
        this.sbId = sbId;
    }

    /**
     * Makes isAd return true even when no Ad object is attached.
     */
    public void setSdk(boolean sdk) {
        this.sdk = sdk;
    }
}
