/*
 * Mutable order record filled from a JSON string, plus a static helper that pads user ids.
 * parseBasicOrder reads a minimal order and parseOrder a full one. Both return null for empty
 * input or a missing required key, and return whatever was filled so far if JSON handling throws.
 * RechargeManager then reads and updates the public fields as payment proceeds.
 */
package com.free.hot.os.android.net.recharge;

import com.free.hot.os.android.util.StringUtils;

import java.net.URLDecoder;

import org.json.JSONObject;

public class RechargeOrder {

    public String userId;
    public String orderNo;
    /**
     * amount is the decimal figure used in the signing string; amountFen is derived from it in
     * parseOrder and sent in payment requests.
     */
    public double amount;
    public long amountFen;

    public String description;

    public int tpcId;
    public int pscId;
    public String payType;

    /**
     * Defaults to 1 when an order is built without parseOrder.
     */
    public int productCategoryId = 1;
    public String tradeNo;

    public String carrier;

    public boolean credit;

    public String extraInfo;
    /**
     * Starts empty and stays so unless parseOrder finds and URL-decodes the extra value.
     */
    public String decodedExtra = "";
    
    public String payUrl;

    /**
     * Set when the trade-number key is present in the JSON, even if its value was "null" and
     * tradeNo was cleared.
     */
    public boolean hasTradeNo;

    public String activityId;
    public String attachData;
    public String attachSign;

    /**
     * Left-pads with zeros to nine characters, so "1234" becomes "000001234"; empty or null gives
     * null, and longer ids are returned unchanged.
     */
    public static String formatUid(String uid) {
        String id = uid;
        if (StringUtils.isEmpty(id)) {
            id = null;
        } else if (id.length() < 9) {
            int num = 9 - id.length();
            for (int i = 0; i < num; i++) {
                id = "0" + id;
            }
        }
        return id;
    }

    public static RechargeOrder parseBasicOrder(String orderStr) {
        RechargeOrder order = null;
        try {
            if (StringUtils.isEmpty(orderStr)) {
                order = null;
            } else {
                order = new RechargeOrder();
                JSONObject olj = new JSONObject(orderStr);
                // Each missing required key returns null instead of a partial order.
                if (!olj.has("tpcid")) {
                    return null;
                }
                order.tpcId = olj.getInt("tpcid");

                if (!olj.has("uid")) {
                    return null;
                }
                order.userId = formatUid(olj.getString("uid"));

                if (!olj.has("")) {
                    return null;
                }
                order.description = olj.getString("");
            }
        } catch (Exception e) {
            // a parse error returns the order as far as it was filled
        }
        return order;
    }

    public static RechargeOrder parseOrder(String orderStr) {
        RechargeOrder order = null;
        try {
            if (StringUtils.isEmpty(orderStr)) {
                order = null;
            } else {

                order = new RechargeOrder();
                JSONObject olj = new JSONObject(orderStr);
                if (!olj.has("pcid")) {
                    return null;
                }
                order.productCategoryId = olj.getInt("pcid");
                if (!olj.has("")) {
                    return null;
                }
                order.orderNo = olj.getString("");

                if (!olj.has("")) {
                    return null;
                }
                order.amount = olj.getDouble("");
                // Converted from the decimal string form of amount by StringUtils.parseCents.
                order.amountFen = StringUtils.parseCents(Double.toString(order.amount));
                if (olj.has("")) {
                    order.description = olj.getString("");
                }
                if (olj.has("spwy")) {
                    order.carrier = olj.getString("spwy");
                }
                if (olj.has("")) {
                    order.credit = olj.getString("").equalsIgnoreCase("credit");
                }
                if (olj.has("")) {
                    order.payType = olj.getString("");
                }
                if (olj.has("tpcid")) {
                    order.tpcId = olj.getInt("tpcid");
                }
                if (olj.has("pscid")) {
                    order.pscId = olj.getInt("pscid");
                }
                if (olj.has("")) {
                    order.tradeNo = olj.getString("");
                    // A literal "null" string, in any letter case, is treated as no trade number.
                    if (!StringUtils.isEmpty(order.tradeNo) &&
                            "null".equalsIgnoreCase(order.tradeNo)) {
                        order.tradeNo = null;
                    }
                    order.hasTradeNo = true;
                    if (olj.has("")) {
                        order.decodedExtra = URLDecoder.decode(olj.getString(""));
                    }
                    if (olj.has("uid")) {
                        // Unlike in parseBasicOrder and RechargeManager, the uid here is stored as
                        // given, without formatUid padding.
                        order.userId = olj.getString("uid");
                    }
                } else {
                    order.decodedExtra = "";
                }
                // The activity fields are set only when all three keys are present, so they are
                // either all filled or all left null.
                if (olj.has("atid") && olj.has("")
                        && olj.has("")) {
                    order.activityId = olj.getString("atid");
                    order.attachData = olj.getString("");
                    order.attachSign = olj.getString("");
                }
            }
        } catch (Exception e) {
            // A JSON error still returns the order as filled up to that point.
            e.getMessage();
        }
        return order;
    }

}
