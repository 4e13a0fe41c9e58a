/*
 * A mutable integer x/y pair; set changes it in place, so holders such as PageLayout.offset keep
 * the same object.
 */
package com.free.hot.cache;

/**
 * Integer point of the engine.
 */
public class Point2 {
    public int x, y;

    public Point2() {
    }

    public Point2(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void set(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
