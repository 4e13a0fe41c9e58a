/*
 * Coin reward dialog. onBuild sets the title and button texts, routes taps to the listener held by
 * CoinDialogListener, and hands that holder the window so it can watch for dismissal. The message
 * is set separately by a(context, coins, extra), which attaches first if needed.
 */
package com.zh.base.dialog;

import android.content.Context;

import com.zh.base.R;

/**
 * Shows the coins today's check-in gave: a(context) attaches it, a(context, coins, extra) sets
 * the amounts, a() holds its listener (a: go on to the check-in page, b: the book city, c: after
 * it closes), b() shows it.
 */
public class CoinDialog extends BaseDialog {

    private final CoinDialogListener dialogListener = new CoinDialogListener();

    @Override
    protected void onBuild(DialogView view, Context context) {
        // The holder gets the window before anything else, so a later d() can attach its dismiss
        // listener; before attaching, d() does nothing.
        dialogListener.setView(view);
        view.setTitle(context.getString(R.string.base_dialog_coin_title));
        view.setButtonTexts(context.getString(R.string.base_dialog_coin_continue),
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

    public void a(Context context, int giveCoin, int extraGiveCoin) {
        if (getDialogView() == null) {
            attach(context);
        }
        // An extra amount above zero picks the longer format holding both amounts, so 10 and 5
        // fill its two placeholders; 0 or less shows only the base amount.
        String message = extraGiveCoin > 0
                ? context.getString(R.string.base_dialog_coin_extra_message, giveCoin, extraGiveCoin)
                : context.getString(R.string.base_dialog_coin_message, giveCoin);
        getDialogView().setMessage(message);
    }

    public CoinDialogListener a() {
        return dialogListener;
    }

    public void b() {
        show();
    }
}
