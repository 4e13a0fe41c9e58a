/*
 * A one-method listener called once a dialog has closed.
 */
package com.free.hot.os.android.listener;

/** Told when a dialog closes; auto: it closed by itself (e.g. after a purchase), not by the user. */
public interface DlgDismissListener {
    void onDlgDismiss(boolean auto);
}
