/*
 * A one-method callback that receives a dialog's result as text.
 */
package com.free.hot.os.android.callback;

/** Told the choice a dialog ended with (for example "OK"). */
public interface ResultCallback {
    void onResult(String result);
}
