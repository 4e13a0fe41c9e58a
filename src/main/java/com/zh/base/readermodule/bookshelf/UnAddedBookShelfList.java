package com.zh.base.readermodule.bookshelf;

/**
 * Reading progress of a book read but not added to the shelf: the same columns as a shelf row,
 * kept in its own table.
 */
public class UnAddedBookShelfList extends BookShelfList {
}
