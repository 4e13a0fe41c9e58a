/*
 * A read-only offer with a name, a price and an original price.
 */
package com.free.hot.os.android.model.data;

/** A membership offer (mapped from JSON by Gson); prices in cents. */
public class MemberConfigModel {
    private String ncItemName;
    /**
     * In cents, so 1990 means 19.90.
     */
    private int iPrice;
    private int iOrgPrice;

    public String getNcItemName() {
        return ncItemName;
    }

    public int getiPrice() {
        return iPrice;
    }

    public int getiOrgPrice() {
        return iOrgPrice;
    }
}
