/*
 * Builds a fixed starter list of two BookItem entries through a small fluent builder. Each builder
 * fills one BookItem in place, and the two returned entries have identical field values.
 */
package com.free.hot.novel.newversion.defaults;

import com.zh.base.module.BookItem;

import java.util.ArrayList;

public class DefaultBooks {

    public static ArrayList<BookItem> create() {
        ArrayList<BookItem> initBooks = new ArrayList<BookItem>();

        // Both entries set the icon to an empty string and the count to 11+11 = 22. The "连载"
        // argument goes to withIgnored and is dropped.
        initBooks.add(
                new Builder()
                        .withIcon("")
                        .withTitle("三国1")
                        .withTag("1aaaaaa")
                        .withAuthor("三毛")
                        .withIgnored("连载")
                        .withDescription("忽悠")
                        .withCount(11+11)
                        .build()
        );

        initBooks.add(
                new Builder()
                        .withIcon("")
                        .withTitle("三国1")
                        .withTag("1aaaaaa")
                        .withAuthor("三毛")
                        .withIgnored("连载")
                        .withDescription("忽悠")
                        .withCount(11+11)
                        .build()
        );

        return initBooks;
    }
    
    /**
     * Each Builder owns one BookItem created at construction, and build returns that same
     * instance. Reusing a builder for a second book would therefore change the first one.
     */
    static class Builder {
        BookItem book = new BookItem();

        public Builder withIcon(String icon) {
            book.iconUrl = icon;
            return this;
        }

        public Builder withTitle(String title) {
            book.name = title;
            return this;
        }

        public Builder withTag(String tag) {
            book.tag = tag;
            return this;
        }

        public Builder withAuthor(String author) {
            book.author = author;
            return this;
        }

        // The value is not stored.
        public Builder withIgnored(String ignored) {
            return this;
        }

        public Builder withDescription(String desc) {
            book.description = desc;
            return this;
        }

        /**
         * Stores the value as given with no range check, so zero or negative counts pass through.
         */
        public Builder withCount(int count) {
            book.count = count;
            return this;
        }

        public BookItem build() {
            return book;
        }
    }
}
