/*
 * Plain row holder with no logic: unset strings stay null and the two long counters stay 0 until
 * filled.
 */
package com.free.hot.os.android.model.data;

/** A row of the WOBOOK table: the chapter and volume lists of a third-party (Wo) book. */
public class WoReaderDBModel {
    public String cntindex;
    public String chapterallindex;
    public String volumeallindex;
    public long chapterseno;
    public long begincharpter;
}
