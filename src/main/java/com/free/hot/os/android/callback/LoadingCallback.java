/*
 * A one-method callback that carries a busy flag.
 */
package com.free.hot.os.android.callback;

/** Told when a piece of work starts (true) or ends (false), so a screen can show it is busy. */
public interface LoadingCallback {
    void setLoading(boolean isLoading);
}
