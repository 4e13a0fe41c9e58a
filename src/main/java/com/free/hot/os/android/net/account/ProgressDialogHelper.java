/*
 * Shows and closes one indeterminate dialog. The first setMessage shows it and later calls only
 * change the text; dismiss closes it.
 */
package com.free.hot.os.android.net.account;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A wait dialog with a message, shown as soon as the message is set and closed by dismiss.
 */
public class ProgressDialogHelper {

    private final ProgressDialog dialog;

    public ProgressDialogHelper(Context context, boolean cancelable) {
        dialog = new ProgressDialog(context);
        dialog.setCancelable(cancelable);
        dialog.setIndeterminate(true);
    }

    public void setMessage(String message) {
        dialog.setMessage(message);
        // Showing only when hidden lets setMessage be called many times to update the text without
        // stacking show calls.
        if (!dialog.isShowing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                // the window is gone
            }
        }
    }

    public void dismiss() {
        // A hidden dialog is left alone, so dismiss may be called more than once.
        if (dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                // the window is gone
            }
        }
    }
}
