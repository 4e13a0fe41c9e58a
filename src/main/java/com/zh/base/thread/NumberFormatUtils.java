/*
 * Shortens counts for display: values up to 9999, negatives included, are returned as is; larger
 * ones are divided by 10000 to one decimal place by ArithUtils and given the 万 suffix.
 */
package com.zh.base.thread;

public class NumberFormatUtils {

    /**
     * 格式化数量
     */
    public static String formatCount(int cnt) {
        if(cnt <= 9999){
            return String.valueOf(cnt);
        }
        String formatNumber = ArithUtils.divide(cnt,10000.0,1) + "万";
        Logger.logRawInfo("testNU", "formatNumber=cnt=" + cnt + "  " + formatNumber);
        return formatNumber;
    }
}
