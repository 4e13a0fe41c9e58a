/*
 * Plain mutable record for one coin history line; the public fields and the setters give the same
 * access to the same values.
 */
package com.free.hot.novel.newversion.adapter.model;

/**
 * One line of the recharge or spending history: a title, when (date, and for spending also the
 * time of day) and the coins and gift coins it moved.
 */
public class CoinRecord {

    /**
     * The text fields start as "" so a record with nothing set shows blanks rather than null.
     */
    public String title = "";
    public String date = "";
    public String time = "";
    /**
     * Both coin counts stay 0 until set.
     */
    public int coins;
    public int giftCoins;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public void setGiftCoins(int giftCoins) {
        this.giftCoins = giftCoins;
    }
}
