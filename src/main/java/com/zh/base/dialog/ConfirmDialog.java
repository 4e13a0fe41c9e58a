/*
 * Two-button confirm dialog whose texts come from string resources. When the message resource
 * contains %s, it is treated as a format: onBuild leaves the message hidden and setMessage fills
 * the placeholder. Otherwise setMessage replaces the message outright. Every setter works on the
 * attached window and does nothing before attach.
 */
package com.zh.base.dialog;

import android.content.Context;

/**
 * A question with confirm and cancel buttons. The message is either fixed by the dialog type or
 * given with setMessage; with a message format the given text is put into it.
 */
public class ConfirmDialog extends BaseDialog {

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }

    private final int titleRes;
    private final int messageRes;

    /** titleRes / messageRes: string ids, 0 for none; a message with %s is a format. */
    public ConfirmDialog(int titleRes, int messageRes) {
        this.titleRes = titleRes;
        this.messageRes = messageRes;
    }

    @Override
    protected void onBuild(DialogView view, Context context) {
        view.setTitle(titleRes != 0 ? context.getString(titleRes) : null);
        String message = messageRes != 0 ? context.getString(messageRes) : null;
        // A format string is hidden rather than shown with its raw placeholder.
        view.setMessage(message != null && message.contains("%s") ? null : message);
    }

    public void setMessage(String text) {
        DialogView view = getDialogView();
        if (view == null) {
            return;
        }
        String format = messageRes != 0 ? view.getContext().getString(messageRes) : null;
        // For a format "Delete %s?" and the text "3 books", the message becomes "Delete 3 books?";
        // with no format, the text is shown as is.
        view.setMessage(format != null && format.contains("%s") ? String.format(format, text) : text);
    }

    void setButtonTexts(int positiveRes, int negativeRes) {
        DialogView view = getDialogView();
        if (view != null) {
            view.setButtonTexts(view.getContext().getString(positiveRes), view.getContext().getString(negativeRes));
        }
    }

    /**
     * The callback is set on the current window only, so it must be set after the last attach. A
     * null listener means taps only close the dialog.
     */
    public void setListener(final ConfirmListener listener) {
        DialogView view = getDialogView();
        if (view == null) {
            return;
        }
        view.setCallback(new DialogView.DialogCallback() {
            @Override
            public void onConfirm() {
                if (listener != null) {
                    listener.onConfirm();
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }
}
