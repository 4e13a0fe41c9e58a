/*
 * Confirm and cancel callbacks to which NicknameDialog forwards its button taps.
 */
package com.zh.base.dialog.listener;

/**
 * The confirm / cancel buttons of an input dialog.
 */
public interface DialogListener {
    void onCancel();

    void onConfirm();
}
