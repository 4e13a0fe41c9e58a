/*
 * A one-method listener that takes any number of values of any type.
 */
package com.free.hot.os.android.listener;

/** Receives the answer of a menu or dialog: the values it chose. */
public interface AdInfoMsgListener {
    void onMessage(Object... param);
}
