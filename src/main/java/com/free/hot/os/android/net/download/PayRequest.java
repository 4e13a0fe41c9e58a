/*
 * Plain data with public fields and no logic; the values are filled and read by the code that uses
 * the request.
 */
package com.free.hot.os.android.net.download;

/**
 * A chapter purchase the buy dialog asks for: the charge flag (a), the promotion ids (b, d), the
 * pay mode (c, "amt": by amount), the price in coins (e), the chapters (f), automatic buying of
 * the next chapters (g), the pay type (h) and the free or member expiry date (i).
 */
public class PayRequest {
    public boolean a;
    public String b;
    public String c;
    public String d;
    public int e;
    public int f;
    public boolean g;
    public int h;
    public String i;
}
