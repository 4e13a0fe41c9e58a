/*
 * Dialog telling that today's check-in was already claimed. onBuild gives the window its texts and
 * routes the two buttons to the listener in the holder. The listener is read at tap time, so it
 * can be set through a() before or after attaching. The main button ends in a() and the second in
 * b(); with no listener, a tap only closes the dialog.
 */
package com.zh.base.dialog;

import android.content.Context;

import com.zh.base.R;

/**
 * Tells that today's coins were already claimed: a(context) attaches it, a() holds its listener
 * (a: the check-in page, b: the book city), b() shows it.
 */
public class CheckInDialog extends BaseDialog {

    /**
     * Made once with the dialog and never replaced, so the holder that a() returns stays valid
     * across attaches.
     */
    private final DialogListener dialogListener = new DialogListener();

    @Override
    protected void onBuild(DialogView view, Context context) {
        view.setTitle(context.getString(R.string.base_dialog_check_in_title));
        view.setMessage(context.getString(R.string.base_dialog_check_in_message));
        view.setButtonTexts(context.getString(R.string.base_dialog_check_in_detail),
                context.getString(R.string.base_dialog_to_book_city));
        view.setCallback(new DialogView.DialogCallback() {
            @Override
            public void onConfirm() {
                if (dialogListener.get() != null) {
                    dialogListener.get().a();
                }
            }

            @Override
            public void onCancel() {
                if (dialogListener.get() != null) {
                    dialogListener.get().b();
                }
            }
        });
    }

    public void a(Context context) {
        attach(context);
    }

    public DialogListener a() {
        return dialogListener;
    }

    public void b() {
        show();
    }
}
