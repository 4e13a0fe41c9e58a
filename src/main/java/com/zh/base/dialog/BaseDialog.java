/*
 * Base of the dialogs built on DialogView. attach creates a fresh window in confirm mode and lets
 * the subclass fill it through onBuild. show does nothing until attach has run.
 */
package com.zh.base.dialog;

import android.content.Context;

/**
 * A dialog made by DialogFactory: it is attached to a context (which builds its window with the
 * texts of its type) and then shown.
 */
public abstract class BaseDialog {

    private DialogView dialogView;

    /** Fills the freshly built window with this dialog's texts and controls. */
    protected abstract void onBuild(DialogView view, Context context);

    public void attach(Context context) {
        dialogView = new DialogView(context, false);
        onBuild(dialogView, context);
    }

    public DialogView getDialogView() {
        return dialogView;
    }

    public void show() {
        if (dialogView != null) {
            dialogView.show();
        }
    }
}
