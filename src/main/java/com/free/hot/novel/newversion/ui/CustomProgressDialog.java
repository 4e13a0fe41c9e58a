/*
 * Progress dialog preset to an indeterminate spinner; callers set the message and show it.
 */
package com.free.hot.novel.newversion.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Spinner dialog with a message, shown while a book is opened, added or deleted.
 */
public class CustomProgressDialog extends ProgressDialog {

    public CustomProgressDialog(Context context) {
        super(context);
        // Indeterminate, so no progress value is ever drawn.
        setIndeterminate(true);
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }
}
