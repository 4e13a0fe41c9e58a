/*
 * Has the same fields as BookInfo under the same keys, plus a tp string mapped to type. It extends
 * BookBase directly, so it is not a BookInfo and cannot be passed where one is expected.
 */
package com.free.hot.novel.newversion.net.model;

import com.google.gson.annotations.SerializedName;

/**
 * A book entry with title, description, read count, count and type.
 * <p>
 * Extends the shared {@link BookBase}.
 * </p>
 */
public class BookListItem extends BookBase {

    @SerializedName("tl")
    public String title;

    @SerializedName("dd")
    public String desc;

    @SerializedName("rc")
    public int readCount;

    @SerializedName("gc")
    public int goodCount;

    @SerializedName("tp")
    public String type;
}
