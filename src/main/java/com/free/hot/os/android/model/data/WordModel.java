/*
 * Holds one hot search word: setters fill all four fields, but only kw can be read back here, and
 * oid stays 0 until set.
 */
package com.free.hot.os.android.model.data;

/** A hot search word: the word, its target and kind, and its place in the list. */
public class WordModel {
    private String kw;
    private String ccu;
    private int oid;
    private String pt;

    public String getKw() {
        return kw;
    }

    public void setKw(String kw) {
        this.kw = kw;
    }

    public void setCcu(String ccu) {
        this.ccu = ccu;
    }

    public void setOid(int oid) {
        this.oid = oid;
    }

    public void setPt(String pt) {
        this.pt = pt;
    }
}
