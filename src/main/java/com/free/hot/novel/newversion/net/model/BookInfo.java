/*
 * Gson model for a book record: tl, dd, rc and gc fill title, desc, readCount and goodCount, and
 * rank is inherited from BookBase. Missing numeric keys stay 0.
 */
package com.free.hot.novel.newversion.net.model;

import com.google.gson.annotations.SerializedName;

/**
 * Information about a single book.
 * <p>
 * Extends the shared {@link BookBase} with title, description, read count and count.
 * </p>
 */
public class BookInfo extends BookBase {

    @SerializedName("tl")
    public String title;

    @SerializedName("dd")
    public String desc;

    @SerializedName("rc")
    public int readCount;

    @SerializedName("gc")
    public int goodCount;
}
