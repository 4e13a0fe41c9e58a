/*
 * Holds a chapter from the He service. The constructor fills content and showName, while the order
 * fields are only read through getters; nothing in this class assigns them, so they stay null
 * until set.
 */
package com.free.hot.os.android.model.data;

/**
 * A chapter from the third-party (He) content service: its text when it may be read, otherwise
 * the name shown for the chapter still to be bought.
 */
public class HeBookContent {
    private String content;
    private String showName;
    /** Buy terms of a chapter still to be bought: each offer's text, price (yuan) and purchase link. */
    private String orderMsg;
    private String orderUrl;
    /**
     * The prices are kept as strings, so any arithmetic on them needs parsing first.
     */
    private String marketPrice;
    private String buyTenMsg;
    private String buyTenUrl;
    private String tenPrice;
    private String buyTwentyMsg;
    private String buyTwentyUrl;
    private String twentyPrice;

    /**
     * Neither argument is checked, so either may be null.
     */
    public HeBookContent(String content, String showName) {
        this.content = content;
        this.showName = showName;
    }

    public String getContent() {
        return content;
    }

    public String getShowName() {
        return showName;
    }

    public String getOrderMsg() {
        return orderMsg;
    }

    public String getOrderUrl() {
        return orderUrl;
    }

    public String getMarketPrice() {
        return marketPrice;
    }

    public String getBuyTenMsg() {
        return buyTenMsg;
    }

    public String getBuyTenUrl() {
        return buyTenUrl;
    }

    public String getTenPrice() {
        return tenPrice;
    }

    public String getBuyTwentyMsg() {
        return buyTwentyMsg;
    }

    public String getBuyTwentyUrl() {
        return buyTwentyUrl;
    }

    public String getTwentyPrice() {
        return twentyPrice;
    }
}
