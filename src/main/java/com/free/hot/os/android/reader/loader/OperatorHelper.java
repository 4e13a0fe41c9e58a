/*
 * Turns the SIM's operator code (MCC followed by MNC) from TelephonyManager into the type
 * constants; any failure, short code or code outside China gives UNKNOWN.
 */
package com.free.hot.os.android.reader.loader;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The mobile operator of the SIM card, as the type numbers the loaders use: 9 China Mobile (the He
 * source), 10 China Unicom (the Wo source), 11 China Telecom, 0 when unknown or without a SIM.
 */
public class OperatorHelper {

    public static final int UNKNOWN = 0;
    public static final int MOBILE = 9;
    public static final int UNICOM = 10;
    public static final int TELECOM = 11;

    public static int getOperatorType(Context context) {
        if (context == null) {
            return UNKNOWN;
        }
        String operator = null;
        try {
            // Any exception from the system service is treated as having no operator.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                operator = tm.getSimOperator();
            }
        } catch (Exception e) {
            operator = null;
        }
        // Fewer than five characters cannot hold the three-digit MCC plus a two-digit MNC.
        if (operator == null || operator.length() < 5) {
            return UNKNOWN;
        }
        // MCC 460 is China; the MNC tells the operator.
        if (!operator.startsWith("460")) {
            return UNKNOWN;
        }
        // The MNC is everything after the MCC, so a six-digit code such as "460011" gives "011",
        // which matches no case and returns UNKNOWN.
        String mnc = operator.substring(3);
        if ("00".equals(mnc) || "02".equals(mnc) || "04".equals(mnc) || "07".equals(mnc) || "08".equals(mnc)) {
            return MOBILE;
        }
        if ("01".equals(mnc) || "06".equals(mnc) || "09".equals(mnc)) {
            return UNICOM;
        }
        if ("03".equals(mnc) || "05".equals(mnc) || "11".equals(mnc)) {
            return TELECOM;
        }
        return UNKNOWN;
    }
}
