/*
 * Splits the raw text on ';' and trims each part. For the three known keys it stores the text
 * between 'key={' and the last '}'. Other parts are ignored, and a null text leaves every field
 * null.
 */
package com.free.hot.os.android.net.recharge.alipay;

/**
 * The result text of an Alipay payment, of the form
 * {@code resultStatus={9000};memo={...};result={...}}, taken apart into its three values.
 */
public class AlipayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public AlipayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            String p = part.trim();
            // resultStatus must be tested before result, because "resultStatus" also starts with
            // "result"; in the other order such a part would be read as a result part and set
            // result to null.
            if (p.startsWith("resultStatus")) {
                resultStatus = valueOf(p, "resultStatus");
            } else if (p.startsWith("result")) {
                result = valueOf(p, "result");
            } else if (p.startsWith("memo")) {
                memo = valueOf(p, "memo");
            }
        }
    }

    private static String valueOf(String part, String key) {
        String prefix = key + "={";
        int start = part.indexOf(prefix);
        // lastIndexOf keeps inner braces, so result={a={b}} gives a={b}; result={} gives an empty
        // string, and a part with no closing '}' gives null.
        int end = part.lastIndexOf("}");
        if (start < 0 || end < start + prefix.length()) {
            return null;
        }
        return part.substring(start + prefix.length(), end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
