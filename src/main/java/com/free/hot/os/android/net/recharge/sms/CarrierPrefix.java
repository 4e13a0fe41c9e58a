/*
 * Trims the number, strips a leading +86 and requires exactly 11 characters. It then looks up the
 * first three characters in the three fixed prefix lists, in turn.
 */
package com.free.hot.os.android.net.recharge.sms;

/**
 * Tells the carrier of a mainland mobile number by its prefix, with the codes the SMS recharge
 * uses: 9 China Mobile, 10 China Unicom, 11 China Telecom, -1 unknown.
 */
public class CarrierPrefix {

    private static final String[] CMCC = {"134", "135", "136", "137", "138", "139", "147", "150", "151",
            "152", "157", "158", "159", "172", "178", "182", "183", "184", "187", "188", "195", "197", "198"};
    private static final String[] CUCC = {"130", "131", "132", "145", "155", "156", "166", "171", "175",
            "176", "185", "186", "196"};
    private static final String[] CTCC = {"133", "149", "153", "173", "177", "180", "181", "189", "190",
            "191", "193", "199"};

    public static int getCarrierType(String phone) {
        if (phone == null) {
            return -1;
        }
        String p = phone.trim();
        // Only the "+86" form is stripped. "86" followed by 11 digits stays 13 characters long and
        // gives -1, and a space after +86 remains and fails the length test.
        if (p.startsWith("+86")) {
            p = p.substring(3);
        }
        // Only the length and the prefix are checked; the other eight characters are not tested as
        // digits.
        if (p.length() != 11) {
            return -1;
        }
        String head = p.substring(0, 3);
        if (matches(CMCC, head)) {
            return 9;
        }
        if (matches(CUCC, head)) {
            return 10;
        }
        if (matches(CTCC, head)) {
            return 11;
        }
        return -1;
    }

    private static boolean matches(String[] heads, String head) {
        for (String h : heads) {
            if (h.equals(head)) {
                return true;
            }
        }
        return false;
    }
}
