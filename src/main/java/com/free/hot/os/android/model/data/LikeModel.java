/*
 * A plain bean with a getter and a setter for each of its three values.
 */
package com.free.hot.os.android.model.data;

/** A book readers of the current one also liked: name, cover, id. */
public class LikeModel {
    private String bn;
    private String fm;
    /**
     * bid is 0 until set.
     */
    private int bid;

    public String getBn() {
        return bn;
    }

    public void setBn(String bn) {
        this.bn = bn;
    }

    public String getFm() {
        return fm;
    }

    public void setFm(String fm) {
        this.fm = fm;
    }

    public int getBid() {
        return bid;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }
}
