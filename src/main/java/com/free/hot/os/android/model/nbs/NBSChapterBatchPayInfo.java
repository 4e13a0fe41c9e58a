package com.free.hot.os.android.model.nbs;

import org.json.JSONObject;

/** The pay prompt for a batch of chapters ("st" in the answer): balances and free-reading state. */
public class NBSChapterBatchPayInfo {
    public String st;
    /** "book" for a book sold whole. */
    public String bookType;
    /** Balances in coins. */
    public int cashBalance;
    public int couponBalance;
    /** 1 = only the cash balance may pay. */
    public int iamtpay;
    /** 1 = free reading is on, until freedate. */
    public int freeflag;
    public String freedate;
    public NBSBookPromotion promotion;

    public static NBSChapterBatchPayInfo fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        NBSChapterBatchPayInfo info = new NBSChapterBatchPayInfo();
        info.st = json.optString("st", null);
        info.bookType = json.optString("bookType", null);
        info.cashBalance = json.optInt("ramt");
        info.couponBalance = json.optInt("rpot");
        info.iamtpay = json.optInt("iamtpay");
        info.freeflag = json.optInt("freeflag");
        info.freedate = json.optString("freedate", null);
        JSONObject pm = json.optJSONObject("promotion");
        if (pm != null) {
            info.promotion = new NBSBookPromotion();
            info.promotion.pmid = pm.optInt("pmid");
            info.promotion.upmid = pm.optInt("upmid");
        }
        return info;
    }

    /** The vip card among the user's promotions, or null. */
    public NBSBookPromotion getVipCard() {
        return promotion;
    }
}
