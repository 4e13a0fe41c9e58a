/*
 * Gson base type holding the rank field, read from rn, that BookInfo and BookListItem inherit.
 */
package com.free.hot.novel.newversion.net.model;

import com.google.gson.annotations.SerializedName;

/**
 * Shared fields of the book entries returned by the backend API.
 * <ul>
 *     <li>{@code rn} - rank</li>
 * </ul>
 */
public class BookBase {

    @SerializedName("rn")
    public int rank;
}
