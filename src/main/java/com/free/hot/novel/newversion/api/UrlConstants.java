/*
 * Holds the server base URL and the bookshelf and statistics endpoint paths that ApiUrls joins
 * through buildUrl; every field is a mutable static.
 */
package com.free.hot.novel.newversion.api;

public class UrlConstants {

    /**
     * Copied once when the class initializes. A later change to ServerSetting.serverUrl is not
     * seen here unless this field is reassigned.
     */
    public static String serverUrl = ServerSetting.serverUrl;


    public static String bookRecordStatisticsPath = "/u/us/BookRecordStatistics";
    public static String addOnlineBookShelfPath = "/u/us/AddUserOnlineBookShelf";
    public static String getOnlineBookShelfPath = "/u/us/GetUserOnlineBookShelf";
    public static String deleteOnlineBookShelfPath = "/u/us/DeleteUserOnlineBookShelf";
    public static String updateOnlineBookShelfPath = "/u/us/UpdateUserOnlineBookShelf";
    public static String bookShelfPresetPath = "/u/us/GetBookShelfPreset";
}
