/*
 * Plain reply holder with no logic: ok is false and msg null until filled.
 */
package com.free.hot.os.android.model.domain;

/**
 * The reply of an RDO pay request: whether it went through (ok) and its message or data (msg).
 */
public class MessageResult {
    public boolean ok;
    public String msg;
}
