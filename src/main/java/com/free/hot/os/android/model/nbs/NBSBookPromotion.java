/*
 * Two ids of a held promotion; both are 0 until NBSChapterBatchPayInfo.fromJSON fills them.
 */
package com.free.hot.os.android.model.nbs;

/** A promotion (e.g. a monthly free card) the user holds: its id and the user's promotion id. */
public class NBSBookPromotion {
    public int pmid;
    public int upmid;
}
