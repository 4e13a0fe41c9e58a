/*
 * Reads the pay prompt for a batch of chapters and answers price questions from one quoted price.
 * fromJSON maps the short keys to fields, with 0 for missing numbers. The three money methods fill
 * one int array layout through getKilocharMoney, so every price they report is the single ppc
 * value.
 */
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
    /** Price in coins of the chapters asked for ("ppc"), as the server quotes it. */
    public int price;

    public static NBSChapterBatchPayInfo fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        // Missing keys read as 0 or null: no ramt means a cash balance of 0, not an unknown one.
        NBSChapterBatchPayInfo info = new NBSChapterBatchPayInfo();
        info.st = json.optString("st", null);
        info.bookType = json.optString("bookType", null);
        info.cashBalance = json.optInt("ramt");
        info.couponBalance = json.optInt("rpot");
        info.iamtpay = json.optInt("iamtpay");
        info.freeflag = json.optInt("freeflag");
        info.freedate = json.optString("freedate", null);
        info.price = json.optInt("ppc");
        JSONObject pm = json.optJSONObject("promotion");
        // promotion stays null unless the answer holds a promotion object, so getVipCard may
        // return null.
        if (pm != null) {
            info.promotion = new NBSBookPromotion();
            info.promotion.pmid = pm.optInt("pmid");
            info.promotion.upmid = pm.optInt("upmid");
        }
        return info;
    }

    /**
     * Prices of a purchase by chapters: [0] the chapters, [1] the price with vip privilege, [2] the
     * price, [3] the saving (none here: the server quotes one price).
     */
    public void getKilocharMoney(int bought, int selected, int[] result) {
        // result must hold at least four ints. For example, with selected 5 and price 120 it
        // becomes [5, 120, 120, 0]; bought plays no part.
        result[0] = selected;
        result[1] = price;
        result[2] = price;
        result[3] = 0;
    }

    /** Prices of the rest of a book sold whole, in the layout of getKilocharMoney. */
    public int[] getWholeBookMoney(int selected, int remaining) {
        // Five slots, of which getKilocharMoney fills four, so [4] is always 0.
        int[] result = new int[5];
        // The count is capped at what is left. For example, selected 8 with remaining 3 gives [3,
        // price, price, 0, 0].
        getKilocharMoney(0, Math.min(selected, remaining), result);
        return result;
    }

    /** Prices of a whole epub-type book, in the layout of getKilocharMoney. */
    public int[] getEpubWholeBookMoney() {
        int[] result = new int[5];
        // A whole epub counts as one unit, giving [1, price, price, 0, 0].
        getKilocharMoney(0, 1, result);
        return result;
    }

    /** The vip card among the user's promotions, or null. */
    public NBSBookPromotion getVipCard() {
        return promotion;
    }
}
