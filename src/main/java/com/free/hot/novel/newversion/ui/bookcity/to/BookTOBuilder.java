/*
 * Collects the fields of one BookItem through chained setters. Each setter writes one field of the
 * same BookItem, created with the builder, and returns the builder, so the calls can be strung
 * together and closed with build. The order of calls does not matter: a later call to the same
 * setter overwrites the earlier value. Fields that are never set keep whatever a new BookItem
 * holds.
 */
package com.free.hot.novel.newversion.ui.bookcity.to;

import com.zh.base.module.BookItem;

import java.util.ArrayList;

/**
 * Builds a BookItem field by field, as the parsers and pages read them from the server or the
 * bookshelf table.
 */
public class BookTOBuilder {

    /**
     * Every setter writes into this one instance. build hands out this instance itself, so a
     * setter called after build still changes the returned item; use a builder for one item only.
     */
    private final BookItem item = new BookItem();

    /** The cover / icon picture: shown as the book cover and as the module image. */
    public BookTOBuilder iconUrl(String iconUrl) {
        item.iconUrl = iconUrl;
        return this;
    }

    public BookTOBuilder name(String name) {
        item.name = name;
        return this;
    }

    public BookTOBuilder summary(String summary) {
        // The summary is stored in the item's description field, since BookItem has no separate
        // summary field here.
        item.description = summary;
        return this;
    }

    public BookTOBuilder author(String author) {
        item.author = author;
        return this;
    }

    public BookTOBuilder tag(String tag) {
        item.tag = tag;
        return this;
    }

    public BookTOBuilder tagBgColor(int tagBgColor) {
        item.tagBgColor = tagBgColor;
        return this;
    }

    public BookTOBuilder category(String category) {
        item.category = category;
        return this;
    }

    public BookTOBuilder bookId(long bookId) {
        item.bookId = bookId;
        return this;
    }

    public BookTOBuilder clickType(int clickType) {
        item.clickType = clickType;
        return this;
    }

    public BookTOBuilder operationId(int operationId) {
        item.operationId = operationId;
        return this;
    }

    public BookTOBuilder clickWebViewUrl(String clickWebViewUrl) {
        item.clickWebViewUrl = clickWebViewUrl;
        return this;
    }

    public BookTOBuilder collectionSerialNumber(int serialNumber) {
        item.collectionSerialNumber = serialNumber;
        return this;
    }

    public BookTOBuilder jokeId(String jokeId) {
        item.jokeId = jokeId;
        return this;
    }

    public BookTOBuilder bookTypeId(int bookTypeId) {
        // Writes typeId, a field separate from the bookType field that bookType sets.
        item.typeId = bookTypeId;
        return this;
    }

    public BookTOBuilder vipPrice(int vipPrice) {
        item.vipPrice = vipPrice;
        return this;
    }

    public BookTOBuilder returnMessage(String returnMessage) {
        item.returnMessage = returnMessage;
        return this;
    }

    public BookTOBuilder desList(ArrayList<String> desList) {
        // The caller's list is stored by reference, so later changes the caller makes to it show
        // in the item.
        item.desList = desList;
        return this;
    }

    public BookTOBuilder bookTypeList(ArrayList<String> bookTypeList) {
        item.bookTypeList = bookTypeList;
        return this;
    }

    public BookTOBuilder lastChapterName(String lastChapterName) {
        item.lastChapterName = lastChapterName;
        return this;
    }

    public BookTOBuilder bookSource(String bookSource) {
        item.bookSource = bookSource;
        return this;
    }

    public BookTOBuilder collectionThemeUrl(String collectionThemeUrl) {
        item.collectionThemeUrl = collectionThemeUrl;
        return this;
    }

    public BookTOBuilder collectionAd(String collectionAd) {
        item.collectionAd = collectionAd;
        return this;
    }

    public BookTOBuilder isFooter(boolean isFooter) {
        item.isFooter = isFooter;
        return this;
    }

    /** Chapter the reader reached: the count of chapters read, shown as "read/total". */
    public BookTOBuilder chapterIndex(int chapterIndex) {
        item.chapterIndex = chapterIndex;
        return this;
    }

    public BookTOBuilder bookType(int bookType) {
        item.bookType = bookType;
        return this;
    }

    public BookTOBuilder bookChapterSum(int chapterSum) {
        // Unlike most setters here, this goes through BookItem's setter rather than the field.
        item.setChapterSum(chapterSum);
        return this;
    }

    /** Chapter the reader reached; a shelf row without one (never read) gives "". */
    public BookTOBuilder bookChapterName(String chapterName) {
        // Only null is replaced; any other text, including an empty string, is stored as given, so
        // the chapter name is never null after this call.
        item.setChapterName(chapterName == null ? "" : chapterName);
        return this;
    }

    public BookTOBuilder bookChapterEndingName(String chapterEndingName) {
        item.setChapterEndingName(chapterEndingName);
        return this;
    }

    public BookTOBuilder bookTag(String bookTag) {
        item.setBookTag(bookTag);
        return this;
    }

    public BookTOBuilder update(boolean update) {
        // Stored in the hasUpdate field.
        item.hasUpdate = update;
        return this;
    }

    public BookItem build() {
        // Returns the held instance, not a new one, so calling build twice gives the same object.
        return item;
    }
}
