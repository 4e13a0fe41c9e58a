/*
 * Holds the coin dialog's listener and window. The dialog reads the listener on each button tap.
 * d() registers a dismiss listener that calls c() on whatever listener is set when the dialog
 * closes.
 */
package com.zh.base.dialog;

import android.content.DialogInterface;

/**
 * Holds the listener of a coin dialog: a() sets it; d() has c() called once the dialog closes.
 */
public class CoinDialogListener {

    public interface ClickListener {
        /** The main button. */
        void a();

        /** The second button. */
        void b();

        /** The dialog has closed. */
        void c();
    }

    private ClickListener listener;
    private DialogView view;

    /**
     * Package-private, so only CoinDialog creates a holder.
     */
    CoinDialogListener() {
    }

    void setView(DialogView view) {
        this.view = view;
    }

    public void a(ClickListener listener) {
        this.listener = listener;
    }

    ClickListener get() {
        return listener;
    }

    public void d() {
        // Before the dialog is attached there is no window yet and the call is dropped, so d()
        // must come after attaching.
        if (view == null) {
            return;
        }
        view.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.c();
                }
            }
        });
    }
}
