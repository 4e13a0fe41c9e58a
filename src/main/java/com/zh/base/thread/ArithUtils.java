/*
 * Rounds a quotient by building each BigDecimal from the decimal text of the double.
 */
package com.zh.base.thread;

import java.math.BigDecimal;

/**
 * Decimal arithmetic without binary floating-point surprises.
 */
public class ArithUtils {

    /**
     * v1 / v2 rounded half-up to scale decimal places; for example divide(12345, 10000.0, 1) is
     * 1.2.
     */
    public static double divide(double v1, double v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("scale must not be negative");
        }
        // Double.toString keeps the short decimal form. divide(2.675, 1, 2) gives 2.68, while new
        // BigDecimal(2.675) would hold 2.67499… and round to 2.67. A zero v2 makes
        // BigDecimal.divide throw ArithmeticException.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
