/*
 * For each document type, the command ids on the five toolbar buttons. The arrays are final, but
 * their entries can still be changed.
 */
package com.free.hot.core.cache.settings;

/** Command ids on the five toolbar buttons, per document type. */
public class TbSettings {
    public final int[] txt = {1, 2, 3, 4, 5};
    public final int[] pic = {1, 2, 3, 4, 5};
    public final int[] html = {1, 2, 3, 4, 5};
}
