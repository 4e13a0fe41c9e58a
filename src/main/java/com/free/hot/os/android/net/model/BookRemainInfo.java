package com.free.hot.os.android.net.model;

/** Reply of getbookrembatchdowncount: chapters left to batch-download ("rgc") and whether the choice is remembered ("isrm"). */
public class BookRemainInfo {
    public int remainCount;
    public int remainFlag;
}
