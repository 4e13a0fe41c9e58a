/*
 * Mutable holder of the check-in dialog's listener. a() replaces it, and the dialog reads it
 * through get() on each tap; while it is null, taps only close the dialog.
 */
package com.zh.base.dialog;

/**
 * Holds the two-button listener of a check-in dialog: a() sets it.
 */
public class DialogListener {

    public interface ClickListener {
        /** The main button. */
        void a();

        /** The second button. */
        void b();
    }

    private ClickListener listener;

    public void a(ClickListener listener) {
        this.listener = listener;
    }

    ClickListener get() {
        return listener;
    }
}
