/*
 * Parses the server's recharge configuration JSON into one object. The object holds the default
 * channel, the payment channels with their preset amounts, a separate list of SMS channels, the
 * allowed channel ids, the amount rules and the user id. fromJSON is the only entry point. It
 * fills each part only when its key is present, and it returns null instead of a partial object if
 * any step throws. findChannel then looks up channels by the id stored in each entry's quantity
 * field. AmountRule turns a "min~max" text range into two integers.
 */
package com.free.hot.os.android.net.recharge;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.free.hot.os.android.net.pay.AmountEntry;
import com.free.hot.os.android.net.pay.AmountList;

public class RechargeConfig {

    /**
     * 用户默认充值渠道内容
     */
    public RechargeParams defaultChannel;

    /**
     * 所有可用的充值渠道
     */
    public ArrayList<RechargeParams> channels;
    
    /**
     * 所有可用的短信支付渠道
     */
    public ArrayList<RechargeParams> smsChannels;

    /**
     * 用户默认的充值渠道ID
     */
    public int defaultChannelId;

    /**
     * 所有可用的充值金额
     */
    public ArrayList<AmountRule> rules;

    /**
     * 当前所有可用的支付通道编号
     */
    public int[] payChannelIds;

    /**
     * 当前用户ID
     */
    public String uid;

    /**
     * Linear search that returns the first channel whose quantity equals id. It returns null when
     * channels is null, empty or has no match. fromJSON stores the SMS entry under id 9, so
     * findChannel(9) returns that single merged SMS entry.
     */
    public RechargeParams findChannel(int id) {
        if (channels != null && channels.size() > 0) {
            int count = channels.size();
            for (int i = 0; i < count; i++) {
                if (channels.get(i).quantity == id) {
                    return channels.get(i);
                }
            }
        }
        return null;
    }

    /**
     * An exception anywhere inside discards the whole result and returns null, so callers must
     * null-check. This includes a non-numeric amount in "dmy" or "pcid", or a non-integer "uid".
     */
    public static final RechargeConfig fromJSON(JSONObject jsonObj) {
        RechargeConfig config = new RechargeConfig();
        try {

            // Only the first element of "dfp" is read. Its quantity is fixed at 1 whatever the
            // JSON holds.
            if (jsonObj.has("dfp")) {// 默认充值数据
                JSONArray items = jsonObj.getJSONArray("dfp");
                if (items.length() > 0) {
                    config.defaultChannel = new RechargeParams();
                    JSONObject item = items.getJSONObject(0);
                    config.defaultChannel.quantity = 1;
                    if (item.has("pwy")) {
                        config.defaultChannel.title = item.getString("pwy");
                    }
                    if (item.has("cd")) {
                        config.defaultChannel.phone = item.getString("cd");
                    }
                    if (item.has("spwy")) {
                        config.defaultChannel.cardNumber = item.getString("spwy");
                    }
                    if (item.has("tnm")) {
                        config.defaultChannel.token = item.getString("tnm");
                    }
                    if (item.has("tpcid")) {
                        config.defaultChannel.minAmount = item.getInt("tpcid");
                    }
                    if (item.has("pscid")) {
                        config.defaultChannel.maxAmount = item.getInt("pscid");
                    }
                }
            }

            if (jsonObj.has("pcs")) { // 充值渠道
                JSONArray items = jsonObj.getJSONArray("pcs");
                if (items != null && items.length() > 0) {
                    // 获取所有短信支付渠道
                    config.smsChannels = new ArrayList<RechargeParams>();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        if (item.has("pcht") && item.getString("pcht").equals("sms")) {
                            int channelId = 0;
                            if (item.has("pcid")) {
                                channelId = item.getInt("pcid");
                            }
                            RechargeParams params = new RechargeParams();
                            params.quantity = channelId;
                            config.smsChannels.add(params);
                        }
                    }
                    
                    // 获取所支持的支付渠道
                    config.channels = new ArrayList<RechargeParams>();
                    // Second pass: the first "sms" entry is kept and later ones are skipped, so
                    // SMS appears only once in channels. Entries without "pcht" are treated as
                    // ordinary channels.
                    boolean hasSmsType = false;
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);

                        String channelType = null;
                        if (item.has("pcht")) {
                            channelType = item.getString("pcht");
                            if (channelType.equals("sms")) {
                                if (hasSmsType) {
                                    continue;
                                }
                                hasSmsType = true;
                            }
                        }

                        RechargeParams channel = new RechargeParams();
                        int isDef = 0;
                        if (item.has("isd")) {
                            isDef = item.getInt("isd");
                        }

                        int id = 0;
                        if (item.has("pcid")) {
                            id = item.getInt("pcid");
                        }

                        // all SMS channels share the channel id 9
                        if ("sms".equals(channelType)) {
                            id = 9;
                        }
                        // If several entries have isd equal to 1, the last one read wins. A
                        // default SMS entry sets defaultChannelId to 9, not to its pcid.
                        if (isDef == 1) {
                            config.defaultChannelId = id;
                        }
                        channel.quantity = id;
                        if (item.has("aup")) {
                            // "aup" must be read before "dmy" because the discounted amounts below
                            // divide by it.
                            channel.discount = (float) item.getDouble("aup");
                        }

                        if (item.has("dmy")) {
                            String str = item.getString("dmy");
                            // Worked example: "dmy" = "10,50" with aup = 0.5 gives the entries
                            // 10→20 and 50→100. The int cast drops any fraction of the quotient.
                            String[] amountStr = str.split("\\,");
                            channel.paymentMethod = new AmountList();
                            for (int n = 0; n < amountStr.length; n++) {
                                AmountEntry entry = new AmountEntry();
                                entry.amount = Integer.parseInt(amountStr[n]);
                                entry.discountedAmount = (int) (entry.amount / channel.discount);
                                channel.paymentMethod.add(entry);
                            }
                        }
                        config.channels.add(channel);
                    }
                }
            }

            if (jsonObj.has("pca")) {// 支付渠道和支付规模
                JSONArray items = jsonObj.getJSONArray("pca");
                if (items != null && items.length() > 0) {
                    // Only the first element of "pca" is used. Its "pcid" is a comma-separated
                    // list, so "1,3,14" becomes {1, 3, 14}.
                    JSONObject item = items.getJSONObject(0);
                    if (item.has("pcid")) {
                        String str = item.getString("pcid");
                        String[] strs = str.split("\\,");
                        config.payChannelIds = new int[strs.length];
                        for (int i = 0; i < config.payChannelIds.length; i++) {
                            config.payChannelIds[i] = Integer.parseInt(strs[i]);
                        }
                    }

                    if (item.has("pms")) {
                        JSONArray amoutItems = item.getJSONArray("pms");
                        if (amoutItems != null && amoutItems.length() > 0) {
                            config.rules = new ArrayList<AmountRule>();
                            int count = amoutItems.length();
                            for (int i = 0; i < count; i++) {
                                AmountRule rule = new AmountRule();
                                rule = AmountRule.fromJSON(amoutItems.getJSONObject(i));
                                config.rules.add(rule);
                            }
                        }
                    }
                }
            }
            if (jsonObj.has("uid")) {
                // "uid" must be a JSON integer. It is stored as its decimal string.
                config.uid = Integer.toString(jsonObj.getInt("uid"));
            }

        } catch (Exception e) {
            config = null;
        }

        return config;
    }

    /**
     * One allowed recharge range: inclusive-style bounds minAmount and maxAmount, plus the text
     * shown for it.
     */
    public static class AmountRule {
        public int minAmount;
        public int maxAmount;
        public String description;

        public static final AmountRule fromJSON(JSONObject obj) {
            AmountRule rule = new AmountRule();
            try {
                rule.description = obj.getString("decp");
                String pyar = obj.getString("pyar");

                // Worked examples: "~100" gives 0..100, "50~" gives 50..9999999, and "10~100"
                // gives 10..100. A value with no '~', including an empty one, gives p = -1, so
                // substring(0, -1) throws and null is returned. A missing "decp" or "pyar" also
                // returns null.
                int p = pyar.indexOf('~');
                if (p == 0) {// 只有最大值
                    rule.minAmount = 0;
                    rule.maxAmount = Integer.parseInt(pyar.substring(p + 1));
                } else if (p == (pyar.length() - 1)) {// 只有最小值
                    rule.minAmount = Integer.parseInt(pyar.substring(0, p));
                    rule.maxAmount = 9999999;
                } else {
                    String minStr = pyar.substring(0, p);
                    String maxStr = pyar.substring(p + 1);
                    rule.minAmount = Integer.parseInt(minStr);
                    rule.maxAmount = Integer.parseInt(maxStr);
                }
            } catch (Exception e) {
                rule = null;
            }
            return rule;
        }
    }

}
