/*
 * Wraps a ConfirmDialog instead of extending one. attach builds its window and then relabels the
 * buttons. Callers reach the message and listener through getConfirmDialog after attaching.
 */
package com.zh.base.dialog;

import android.content.Context;

import com.zh.base.R;

/**
 * Invites the user to today's check-in; its message is the number of coins to be had.
 */
public class SignInDialog {

    private final ConfirmDialog confirmDialog =
            new ConfirmDialog(R.string.base_dialog_sign_in_title, R.string.base_dialog_sign_in_message);

    public void attach(Context context) {
        confirmDialog.attach(context);
        confirmDialog.setButtonTexts(R.string.base_dialog_sign_in_go, R.string.base_dialog_cancel);
    }

    public ConfirmDialog getConfirmDialog() {
        return confirmDialog;
    }

    public void show() {
        confirmDialog.show();
    }
}
