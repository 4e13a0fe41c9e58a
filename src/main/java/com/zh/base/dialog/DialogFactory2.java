/*
 * Builds the reader's exit dialog as a DialogView in exit mode, so its buttons report onAddToShelf
 * and onExit. setContext must come before build, and each build makes a new window.
 */
package com.zh.base.dialog;

import android.content.Context;

import com.zh.base.R;

/**
 * Builds the reader's back-key dialog: add the book to the shelf, or leave.
 */
public class DialogFactory2 {

    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public DialogView build() {
        DialogView view = new DialogView(context, true);
        view.setTitle(context.getString(R.string.base_dialog_tip));
        view.setMessage(context.getString(R.string.base_dialog_exit_message));
        return view;
    }
}
