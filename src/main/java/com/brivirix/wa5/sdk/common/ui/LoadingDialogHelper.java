/*
 * Lazily created singleton holding at most one dialog. dismiss clears the field before closing the
 * dialog, so a second call does nothing.
 */
package com.brivirix.wa5.sdk.common.ui;

import android.app.Dialog;

/**
 * Holds the loading dialog shown while an order is created, so that it can be closed when the
 * answer arrives.
 */
public class LoadingDialogHelper {

	private static LoadingDialogHelper instance;

	private Dialog dialog;

	public static synchronized LoadingDialogHelper getInstance() {
		if (instance == null) {
			instance = new LoadingDialogHelper();
		}
		return instance;
	}

	public void dismiss() {
		// The local copy lets the field be cleared first, so the dialog is released even when its
		// dismiss throws.
		Dialog d = dialog;
		dialog = null;
		if (d != null && d.isShowing()) {
			try {
				d.dismiss();
			} catch (Exception e) {
				// the window may already be gone
			}
		}
	}
}
