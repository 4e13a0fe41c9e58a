/*
 * Pairs a stored volume list with a count: the setter keeps the very list object passed in and the
 * getter returns it, while num stays 0 until setNum is called.
 */
package com.free.hot.os.android.model.data;

import com.free.hot.os.android.model.nbs.NBSBookVolumeSet;

/** The stored volume list of a third-party book and how many of its chapters are charged. */
public class ThridPartyBookVolumeSet {
    private NBSBookVolumeSet volumes;
    private int num;

    public void SetBookVolumLists(NBSBookVolumeSet volumes) {
        this.volumes = volumes;
    }

    public NBSBookVolumeSet getBookVolumList() {
        return volumes;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
